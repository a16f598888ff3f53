/*
 * Supplies one grid cell per BookItem: its cover is loaded through the shared ImageLoader, a
 * downloaded marker shows when some DownloadItem has the same id, and a tag image is chosen from
 * chargeType. getView inflates a cell only when no recycled view is offered and keeps a ViewHolder
 * in the view's tag. Because of that reuse, refresh resets every marker it may set, since a
 * recycled cell still carries the previous book's state.
 */
package com.qualatec.daddygowhere.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualatec.daddygowhere.download.DownloadItem;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.vo.BookItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;

/**
 * 加载电子书列表
 */
public class BooksAdapter extends BaseAdapter {
	private ArrayList<BookItem> books;
	private Context context;
	/**
	 * Books are matched against these downloads by id on every refresh. The adapter reads the list
	 * it was handed, so changes to that list show on the next getView.
	 */
	private ArrayList<DownloadItem> items;
	private DisplayImageOptions icon_options;
	/**
	 * Only width is assigned; the cell height is derived from it in the ViewHolder.
	 */
	private int width = 0, height = 0;
	/**
	 * 8 dp in pixels, applied on every side of each cell.
	 */
	private int padding = (int) (8 * BaseApplication.dp_unit);

	public BooksAdapter(ArrayList<BookItem> books, ArrayList<DownloadItem> items, Context context, DisplayImageOptions options, int width) {
		this.items = items;
		this.width = width;
		this.books = books;
		this.icon_options = options;
		this.context = context;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BookItem; callers that want the book must index
		// books.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.books_item, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.refresh(position);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_cover, iv_was_downloaded,iv_tag;

		public ViewHolder(View convertView) {
			iv_cover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
			iv_was_downloaded = (ImageView) convertView.findViewById(R.id.iv_was_downloaded);
			iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			
			iv_was_downloaded.setVisibility(View.INVISIBLE);
			// Worked example: width 148 with padding 8 gives a cell 148 + 16 = 164 wide and 148 *
			// 199 / 148 + 16 = 215 tall. The multiplication runs before the integer division.
			convertView.setLayoutParams(new AbsListView.LayoutParams((width + padding * 2), width * 199/148 + padding * 2));
			convertView.setPadding(padding, padding, padding, padding);
		}

		/**
		 * 刷新此条目
		 */
		public void refresh(int position) {
			final BookItem book = books.get(position);
			Logger.i(book.cover);
			// 下载封面图片
			ImageLoader.getInstance().displayImage(book.cover.startsWith("http") ? book.cover : "http://" + book.cover, iv_cover, icon_options,
					new BaseApplication.AnimateFirstDisplayListener());
			// 先隐藏封面的标签
			iv_tag.setVisibility(View.INVISIBLE);
			
			// 判断该书是否已经下载
			iv_was_downloaded.setVisibility(View.INVISIBLE);
			// Linear scan over all downloads; the first id match shows the marker and stops. An
			// empty list leaves the marker hidden.
			for (DownloadItem item : items) {
				if (item.getId().equals(book.id)) {
					iv_was_downloaded.setVisibility(View.VISIBLE);
					break;
				}
			}
			// 判断是否VIP或者私有
			if (book.chargeType.equals("227")) {
				// chargeType "227" selects the tag_vip drawable and "228" selects tag_private.
				iv_tag.setVisibility(View.VISIBLE);
				iv_tag.setImageResource(R.drawable.tag_vip);
			}else if (book.chargeType.equals("228")) {
				iv_tag.setVisibility(View.VISIBLE);
				iv_tag.setImageResource(R.drawable.tag_private);
			}else {
				// Any other value keeps the tag hidden, clearing one a recycled cell may still
				// show.
				iv_tag.setVisibility(View.INVISIBLE);
			}
		}
	}
}
