/*
 * Small tag/text tree for parsed XML. find() searches depth-first and ignores case, testing the
 * node itself before its children, and get() and set() read or write the text of the first match.
 */
package com.qualatec.daddygowhere.pay.migu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Element {
     private String mTag = "";
     private String mText = "";
     private List<Element> mChildren = new ArrayList<Element>();


     public Element(String pTag) {
         if (pTag != null)
             mTag = pTag;
     }


     public Element(String pTag, String pText) {
         // If either argument is null, the element keeps an empty tag and empty text.
         if ((pTag != null) && (pText != null)) {
             mTag = pTag;
             mText = pText;
         }
     }


     public String getTag() {
         return mTag;
     }


     public void setTag(String pTag) {
         if (pTag != null)
             mTag = pTag;
     }


     /**
      * Returns this node or the first match in pre-order. For example, with children a(b) and b,
      * find("b") returns a's child. A null pTag never matches, since equalsIgnoreCase(null) is
      * false.
      */
     public Element find(String pTag) {
         Element result = null;
         if (mTag.equalsIgnoreCase(pTag))
             result = this;
         else if ((mChildren == null) || (mChildren.isEmpty()))
             result = null;
         else {
             for (Iterator<Element> it = mChildren.iterator(); it.hasNext(); ) {
                 Element found = it.next().find(pTag);
                 if (found != null)
                     return found;
             }
             result = null;
         }

         return result;
     }


     public String get(String pTag) {
         Element elem = find(pTag);
         // A missing tag returns "" rather than null, so callers cannot tell it apart from empty
         // text.
         return elem != null ? elem.getText() : "";
     }


     public void set(String pTag, String pText) {
         // When no node at any depth matches, the new child is added directly under this node.
         Element elem = find(pTag);
         if (elem == null)
             mChildren.add(new Element(pTag, pText));
         else
             elem.setText(pText);
     }


     public String getText() {
         return mText;
     }


     public void setText(String pText) {
         if (pText != null)
             mText = pText;
     }


     public List<Element> getChildren() {
         return mChildren;
     }


     public boolean isLeaf() {
         return (mChildren == null) || (mChildren.size() == 0);
     }
 }
