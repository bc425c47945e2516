/*
 * Text field that writes every setText value through to a PageVariable. It tells a StateListener
 * whether the text is now empty, passing along the value and hint strings given at construction.
 */
package unnamed;

public class TextEditItem extends TextField
{
  private PageVariable backingItem = null;
  private String valueText = null;
  private String hintText = null;
  private StateListener textListener = null;
  
  public TextEditItem(PageVariable item, String value, String hint)
  {
    this.backingItem = item;
    this.valueText = value;
    this.hintText = hint;
  }
  
  public void setText(String s)
  {
    super.setText(s);
    if (this.backingItem != null) {
      this.backingItem.value = s;
    }
    notifyListener();
  }
  
  // tells the listener whether the text is empty
  private void notifyListener()
  {
    if (this.textListener != null)
    {
      boolean isEmpty = true;
      // Null and "" both count as empty.
      if ((this.text != null) && (!"".equalsIgnoreCase(this.text))) {
        isEmpty = false;
      }
      this.textListener.onStateChanged(isEmpty, this.valueText, this.hintText);
    }
  }
  
  public void setListener(StateListener listener)
  {
    this.textListener = listener;
    // Called at once so that a new listener learns the current state.
    notifyListener();
  }
}
