/*
 * Shows one FAQ entry. The entry's id comes from the intent, the record is loaded through FAQDao,
 * and its title and description are drawn as HTML in a WebView.
 */
package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.FAQDao;
import com.teldemex.isharesync.domain.FAQ;

public class FAQQuestionActivity extends Activity {
	private FAQ faq;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_special_question);
		getFAQ();
		initWebView();
	}
	/**
	 * Finishes when there are no extras or no stored entry. Extras without faq_id leave faq null,
	 * so the page stays blank without finishing.
	 */
	private void getFAQ(){
		Bundle bundle = getIntent().getExtras();
		if(bundle==null){
			finish();
		}
		else if(bundle.containsKey("faq_id")){
			int faq_id = bundle.getInt("faq_id");
			faq = FAQDao.getFaq(getContentResolver(), faq_id);
			if(faq==null || faq.getFaq_id() ==0){
				finish();
			}
		}
	}
	private void initWebView(){
		// activity is already finishing when no FAQ was found
		if(faq==null)
			return;
		String title =faq.getTitle();
		String description = faq.getDescription();
		WebView faqWebView = (WebView) findViewById(R.id.faq_web_view);
		String str = "<html><body bgcolor=\"#fdfdf1\">"
			+"<span style=\"font-weight:bold;font-size:18px;\">"
			+"<img src=\"question.png\"/>"+title+"</span>"
			+"<br/>"
			+"<span style=\"font-weight:bold;font-size:18px;\">"
			+"<img src=\"answer.png\"/>"+	description+"</span>"
			+"</body></html>";
		// The base URL under android_asset lets the relative question.png and answer.png images
		// load from the app's assets.
		faqWebView.loadDataWithBaseURL("file:///android_asset/faq.html",str, "text/html", "utf-8", null);
	}
}
