package com.lanvafen.v8launcher.widget;

import android.os.Handler;
import android.os.Message;

class FolderHandler extends Handler
{
	final FolderLayer layer;

	FolderHandler(FolderLayer layer)
	{
		this.layer = layer;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		switch (msg.what)
		{
		// 滚动动画
		case 3:
			if (layer.dragActive)
			{
				if (!layer.scroller.isFinished())
				{
					if (layer.scroller.computeScrollOffset())
					{
						int offset = layer.scroller.getCurrX();
						layer.updateDragRect(offset);
					}
					
					layer.invalidate();
					layer.handler.removeMessages(3);
					// The tick delay here is cornerRadius milliseconds, not a fixed interval.
					layer.handler.sendEmptyMessageDelayed(3, layer.cornerRadius);
				} 
				else
				{
					// When the scroll ends, the dragged view joins the focused page and its info
					// joins the folder items, keeping the view and the data in step. A full page
					// leaves the app to addAppItem, which puts it on the last page.
					if (layer.pageContainer.getFocusPage().addItemToVacant(layer.dragItemView) != null)
					{
						layer.folderInfo.items.add(layer.dragItemView.getAppInfo());
					}
					else
					{
						layer.addAppItem(layer.dragItemView.getAppInfo());
						layer.relayoutPages();
					}
					layer.dragActive = false;
					layer.dragItemView = null;
					layer.invalidate();
				}
			}
			break;
		// 文件夹名称编辑完成
		case 4:
			if (layer.workspace != null)
				layer.workspace.onClose();
			break;
		}
	}
}
