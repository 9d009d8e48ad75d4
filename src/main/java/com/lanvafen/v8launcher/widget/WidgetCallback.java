package com.lanvafen.v8launcher.widget;

/**
 * Callbacks from desktop layers to their owner for selection, folder taps, launches, clicks and
 * closing.
 */
public interface WidgetCallback 
{
	public boolean isEditing();
	
	public void setSelectedItem(DesktopItem item);
	public void onItemSelected(DesktopItem item);

	public void onFolderClicked(DesktopItem item);
	public void onItemLaunched(DesktopItem item);
	public void onItemClicked(DesktopItem item);

	public void onClose();
}
