/*
 * Menu text with an action code; null text is stored as the empty string, and the ItemList
 * argument is not kept.
 */
package unnamed;

public final class TextItem {
    public int action = -1;
    public String text = null;

    public TextItem(ItemList itemList, String text, int action) {
        this.action = action;
        this.setText(text);
    }

    public final void setText(String text) {
        if (text == null) {
            text = "";
        }
        this.text = text;
    }
}
