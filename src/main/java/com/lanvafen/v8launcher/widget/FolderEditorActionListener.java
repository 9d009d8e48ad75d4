/*
 * On the keyboard's Done action, sends message 4 to the folder handler, which closes the
 * workspace, and then hides the keyboard. It returns true only for Done, so every other action
 * falls back to default handling.
 */
package com.lanvafen.v8launcher.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FolderEditorActionListener implements TextView.OnEditorActionListener 
{
	final FolderLayer layer;

	FolderEditorActionListener(FolderLayer layer)
	{
		this.layer = layer;
	}
	
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
    	boolean handled = false;
    	
    	switch (actionId)
    	{
    	case EditorInfo.IME_ACTION_DONE:
    		layer.handler.sendEmptyMessage(4);
    		layer.hideKeyboard();
    		handled = true;
    		break;
    	}
    	
        return handled;
    }
}
