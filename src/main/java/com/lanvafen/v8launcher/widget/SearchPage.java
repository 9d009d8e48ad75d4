/*
 * Search panel that, once inflated, lists apps matching the typed text in a grid and offers a web
 * search for the same text. A SearchTextWatcher and a SearchResultClickListener are created with
 * this page. The package-private show/hide, updateWebSearchText and refreshAppResults methods are
 * left open to the package. The web search bar opens a web-search activity, or a generic search
 * one, and the clear button empties the field and hides the keyboard.
 */
package com.lanvafen.v8launcher.widget;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvafen.v8launcher.data.AppLoader;
import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.utils.StatisticHelper;
import com.wenyue.ios.nine.launcher.R;

import java.util.List;

public class SearchPage extends LinearLayout implements View.OnClickListener {

	private View searchContent;
	private TextView webSearchText;
	private GridLayout appGrid;
	private EditText searchInput;
	private static String TAG = "SearchPage";
	View clearButton;
	TextWatcher textWatcher = new SearchTextWatcher(this);
	
	View.OnClickListener itemClickListener = new SearchResultClickListener(this);

	
	public SearchPage(Context context) {
		super(context);
	}
	
	public SearchPage(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Hides the soft keyboard for this view's window, but only when the input method is active.
	 */
	private void hideKeyboard() {
		InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager.isActive())
		manager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	/**
	 * True if some activity handles ACTION_WEB_SEARCH in the default category.
	 */
	private boolean hasWebSearch() {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		ResolveInfo r = getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(r != null)
			return true;
		return false;
	}
	
    /**
     * Needs the inflated children, so it runs from onFinishInflate; until then the view fields are
     * null.
     */
    private void bindViews() {  
		searchInput = findViewById(R.id.search_text);
		searchInput.addTextChangedListener(textWatcher);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);		
		searchContent = findViewById(R.id.search_content);
		webSearchText = findViewById(R.id.web_search_text);
		appGrid = findViewById(R.id.app_grid);
		clearButton = findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(this);
		findViewById(R.id.web_search_bar).setOnClickListener(this);	
	}
    
	final void hideSearchContent(){
		searchContent.setVisibility(View.INVISIBLE);   
	}
	
	final void showSearchContent(){
		searchContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the input into the web search row, whose text onClick later sends as the query.
	 */
	final void updateWebSearchText() {
		String txt = searchInput.getText().toString();
		webSearchText.setText(txt);
	}

	@SuppressLint("InflateParams")
	final void refreshAppResults() {
		appGrid.removeAllViews();
		List searchAppList = AppLoader.getInstance().searchApps(searchInput.getText().toString());
		if(searchAppList==null)
			return;
		if(searchAppList.size() == 0){
			findViewById(R.id.app_search_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.app_grid_frame).setVisibility(View.INVISIBLE);
		}else{
			findViewById(R.id.app_search_label).setVisibility(View.VISIBLE);
			findViewById(R.id.app_grid_frame).setVisibility(View.VISIBLE);
			int width = appGrid.getWidth();
			int colCount = appGrid.getColumnCount();	
			int itemWidth = width/colCount;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for(int i=0;i<searchAppList.size();i++){
        		ItemInfo info = (ItemInfo) searchAppList.get(i);
        		// Inflated without a parent, so the LayoutParams built below decide the cell size.
        		View view = inflater.inflate(R.layout.app_grid_item, null);    
        		ImageView imageView = view.findViewById(R.id.icon);
        		TextView textView   = view.findViewById(R.id.title);
        		imageView.setImageBitmap(info.icon);
        		textView.setText(info.title);
        		// The tag carries the ItemInfo to the shared itemClickListener.
        		imageView.setTag(info);
        		imageView.setOnClickListener(itemClickListener);
        		GridLayout.LayoutParams lp = new GridLayout.LayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        		lp.bottomMargin = 10;
        		appGrid.addView(view, lp);
        	}
		}
	}
	
	public void onClick(View v) {    
		int id = v.getId();
		if(id == R.id.web_search_bar){
			StatisticHelper.reportEvent("GOOGLE_SEARCH"); 
			Intent intent = new Intent();
			// Prefers ACTION_WEB_SEARCH when an activity resolves it, otherwise ACTION_SEARCH; if
			// the activity fails to start, the exception is only printed.
			if(hasWebSearch())
				intent.setAction(Intent.ACTION_WEB_SEARCH);
			else
				intent.setAction(Intent.ACTION_SEARCH);
			intent.putExtra(SearchManager.QUERY, webSearchText.getText().toString());
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}			
		}else if(id == R.id.btn_clear)
		{
			hideKeyboard();
			// Setting empty text also fires the registered text watcher.
			searchInput.setText("");
		}
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}   
 
	@SuppressLint("NewApi")
	public SearchPage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
