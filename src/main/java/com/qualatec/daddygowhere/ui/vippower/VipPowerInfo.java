/*
 * Custom grid view that acts as the PowerContract view and shows benefits in four columns through
 * an inner adapter. The presenter calls setPresenter from its constructor, which starts it at
 * once; the resulting list is copied into items and the adapter is notified. Each cell is inflated
 * from power_info_item and bound through a holder kept in the cell view's tag.
 */
package com.qualatec.daddygowhere.ui.vippower;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.daddygowhere.ui.view.FillFitGridView;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.List;

public class VipPowerInfo extends FillFitGridView implements PowerContract.View {
    PowerContract.Presenter presenter;
    private VipPowerAdapter adapter;
    /**
     * Owned by this view; the adapter reads it directly, and only showPowerInfo replaces its
     * contents.
     */
    private List<PowerInfo> items = new ArrayList<>();
    private LayoutInflater inflater;

    public VipPowerInfo(Context context) {
        super(context);
        // Both constructors run init, so the adapter exists before any presenter can deliver data.
        init(context);
    }

    public VipPowerInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setNumColumns(4);
        setSelector(R.color.trans);
        inflater = LayoutInflater.from(context);
        adapter = new VipPowerAdapter();
        setAdapter(adapter);

    }

    @Override
    public void showPowerInfo(List<PowerInfo> powerInfoList) {
        // Copies the entries rather than keeping the caller's list, so later changes to that list
        // do not reach the grid.
        items.clear();
        items.addAll(powerInfoList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(PowerContract.Presenter presenter) {
        this.presenter = presenter;
        // Starting here means the list is built as soon as the presenter registers itself.
        presenter.start();
    }

    private class VipPowerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PowerInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PowerInfoItem vh;
            // Inflates and caches a holder only for a new cell; recycled cells reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.power_info_item, parent, false);
                vh = new PowerInfoItem();
                vh.init(convertView);
                convertView.setTag(vh);
            } else {
                vh = (PowerInfoItem) convertView.getTag();
            }
            vh.refresh(getItem(position));
            return convertView;
        }

    }

    private class PowerInfoItem {
        private ImageView iv_icon;
        private TextView tv_name;
        private TextView tv_text;

        void init(View v) {
            iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_text = (TextView) v.findViewById(R.id.tv_text);
        }

        void refresh(PowerInfo item) {
            iv_icon.setImageDrawable(item.getIcon());
            tv_name.setText(item.getName());
            tv_text.setText(item.getText());
        }
    }
}
