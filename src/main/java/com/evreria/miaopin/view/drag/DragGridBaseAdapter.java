package com.evreria.miaopin.view.drag;

/**
 * Calls a drag grid makes to move, hide and remove items by position.
 */
public interface DragGridBaseAdapter {
	/**顺序改变 
     * @param oldPosition 
     * @param newPosition 
     */
    public void reorderItems(int oldPosition, int newPosition); 
    /**设置某一位置不可见 
     * @param position 
     */
    public void setHideItem(int position); 
    
    public void removeItem(int position);
}
