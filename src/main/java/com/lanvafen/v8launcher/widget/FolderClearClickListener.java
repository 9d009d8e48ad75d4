/*
 * Click handler that empties the folder name editor.
 */
package com.lanvafen.v8launcher.widget;

import android.view.View;

class FolderClearClickListener implements View.OnClickListener
{
	final FolderLayer layer;

	FolderClearClickListener(FolderLayer layer)
	{
		this.layer = layer;
	}
	
	@Override
	public void onClick(View v)
	{
		layer.folderNameEditor.setText("");
	}
}
