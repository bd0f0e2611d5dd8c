/* Stand-in for IndexableRecyclerView's me.yokeyword.indexablerv.IndexableEntity (not served): an item
   an IndexableLayout groups by the first letter of its index text. */
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    /** The text the item is grouped and indexed by. */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the spelling the layout indexed the item under. */
    void setFieldPinyinIndexBy(String pinyin);
}
