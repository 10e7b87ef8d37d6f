/*
 * When the search button is pressed, reads the keyword from the text box and opens SearchAct with
 * it. The keyword is trimmed first, so surrounding spaces never reach the results screen, and an
 * empty box still opens the search with an empty keyword.
 */
package com.elvador.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;


/**
 * 更多：主页面的“更多”选项卡，也是首页搜索框打开的搜索界面
 */
public class MoreAct extends Activity {

	/** 搜索关键字输入框 */
	private EditText more_act_keyword_et;
	/** 搜索按钮 */
	private Button more_act_search_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_act);
		more_act_keyword_et = (EditText) findViewById(R.id.more_act_keyword_et);
		more_act_search_btn = (Button) findViewById(R.id.more_act_search_btn);
		// The listener reads the box at click time, so the last text typed is what gets searched.
		more_act_search_btn.setOnClickListener(new SearchClickListener());
	}

	private class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String keyword = more_act_keyword_et.getText().toString().trim();
			// 搜索结果界面读取 "name" 作为关键字
			Intent intent = new Intent(MoreAct.this, SearchAct.class);
			intent.putExtra("name", keyword);
			startActivity(intent);
		}
	}
}
