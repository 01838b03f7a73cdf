package unnamed;

public final class TextItem {
    public int index = -1;
    public String text = null;

    public TextItem(ItemList itemList, String text, int index) {
        this.index = index;
        this.setText(text);
    }

    /**
     * Null text is stored as an empty string so text is never null after construction.
     */
    public final void setText(String s) {
        if (s == null) {
            s = "";
        }
        this.text = s;
    }
}
