package com.teldemex.isharesync.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.teldemex.isharesync.R;
import com.teldemex.isharesync.dao.FAQDao;
import com.teldemex.isharesync.dao.ProfileDao;
import com.teldemex.isharesync.domain.FAQ;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FAQActivity extends Activity {

	private ListView list;
	private ArrayList<FAQ> faqs;
	private static final String PROFILE_FAQ_LAST_UPDATED = "last_update_faq";
	private static int kFAQ_NEED_UPDATE = 150;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		loadFAQs();
		initView();
	}
	private void initView(){
		list = (ListView)findViewById(R.id.list_faq);
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		if(faqs!=null)
		{
			for (int i = 0; i < faqs.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String temp = faqs.get(i).getTitle();
				map.put("title",temp);
				mylist.add(map);

			}
			SimpleAdapter mSchedule = new SimpleAdapter(this, mylist,
					R.layout.listview_solo, new String[] { "title" }, new int[] {
						R.id.Solo_TV_Title});

			list.setAdapter(mSchedule);
			setClick(list);
		}
	}
	private void setClick(ListView list){

		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FAQActivity.this, FAQQuestionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("faq_id", faqs.get(position).getFaq_id());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * Shows the stored FAQs at once. The download runs in the background, as the network may not
	 * be used on the UI thread, and the list is reloaded when it ends.
	 */
	private void loadFAQs(){
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return loadFromWeb();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				faqs = FAQDao.queryFAQS(getContentResolver());
				initView();
			}
		}.execute();
		faqs = FAQDao.queryFAQS(getContentResolver());
	}
	private boolean loadFromWeb(){
		String lastUpdateTime = ProfileDao.getValue(getContentResolver(),
				PROFILE_FAQ_LAST_UPDATED);

		if (lastUpdateTime == null || "".equals(lastUpdateTime))
			lastUpdateTime = "20000101010101";

		try{
			String versionName =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			String url=
					System.getProperty("faq.url", "http://faq.example/apps/itask/faq4phone.php") + "?last_update=" + lastUpdateTime+"&appVersion="+versionName;
			HttpGet httpRequest = new HttpGet(url);

			//=    取得HttpClient 
			HttpClient httpclient = new DefaultHttpClient();
			//=   取得HttpResponse 
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			//=   若狀態碼為200 ok 
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				//=  取出引數並分析 
				byte[] results = EntityUtils.toByteArray(httpResponse.getEntity());
				if(results ==null)
					return false;
				if(results.length<kFAQ_NEED_UPDATE)
					return true;
				String strBytes = new String(results,"UTF-8");

				
				if (FAQDao.doUpdate(getContentResolver(), 0, null)) {
					// start import;
					boolean importSuccessed;
					// imported html
					String temp = strBytes;
					int ePos;
					String title = null;
					int idx = 1;
					while (true) {
						ePos = temp.indexOf("\u0002");
						if (ePos <= 0) {
							if (temp.length() <= 0) {
								importSuccessed = false;
								break;
							} else
								ePos = temp.length();
						}
						title = temp.substring(0, ePos);

						if (temp.length() == ePos) {
							// no body
							ProfileDao.updateValue(getContentResolver(),
									PROFILE_FAQ_LAST_UPDATED, title);
							importSuccessed = true;
							break;
						}
						temp = temp.substring(ePos + 1);
						// body
						ePos = temp.indexOf("\u0002");
						if (ePos < 0)
							ePos = temp.length();
						String description = temp.substring(0, ePos);

						FAQ faq = new FAQ();
						faq.setType(1);
						faq.setIdx(idx++);
						faq.setTitle(title);
						faq.setDescription(description);
						if (!FAQDao.doSave(getContentResolver(), faq)) {
							importSuccessed = false;
							break;
						}
						if (temp.length() == ePos) {
							// no body
							importSuccessed = false;
							break;
						}
						temp = temp.substring(ePos + 1);
					}

					if (importSuccessed) {
						FAQDao.doDelete(getContentResolver(), 0);
					} else {
						FAQDao.doDelete(getContentResolver(), 1);
					}
					return true;
				}
				
			}else{
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
