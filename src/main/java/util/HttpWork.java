/*
 * Sends form parameters to a server over HTTP, retries failed attempts, and parses the reply with
 * JacksonParser. makeHttpRequest does the transport and reading for every public method; each
 * public method builds its parameter list, calls it with GET, and checks success == 1 before using
 * the parsed queue. bgGetPost turns posts into list rows through MapView.map, while the others
 * return one Post or the parsed queue, and null when the reply is not a success.
 */
package util;

import android.util.Log;

import com.velnovex.nguyen.tnt.R;

import config.Config;

import db.BasePost;
import db.Post;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpWork {

	
	private static JacksonParser makeHttpRequest(String url, String method, List<NameValuePair> params){
		InputStream is = null;
		String json = "";
		HttpParams param = new BasicHttpParams();
		// Connecting and waiting for data each give up after 4000 ms, which then counts as a
		// failed try.
		HttpConnectionParams.setConnectionTimeout(param, 4000);
		HttpConnectionParams.setSoTimeout(param, 4000);
		HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(param, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(param, true);
		// Tries up to Config.MAX_TRY_TIMES times; the first attempt that gets a response body
		// leaves the loop whatever its HTTP status, while a caught exception is printed and
		// followed by a 200 ms pause before the next try.
		for (int i = 0; i < Config.MAX_TRY_TIMES; i++) {
			try {
				if(method == "POST"){
					DefaultHttpClient httpClient = new DefaultHttpClient(param);
					HttpPost httpPost = new HttpPost(url);
					httpPost.setEntity(new UrlEncodedFormEntity(params));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					break;
				}else if(method == "GET"){

					DefaultHttpClient httpClient = new DefaultHttpClient(param);
					// Parameters are URL-encoded and appended after "?", so category "news" gives
					// url?category=news.
					String paramString = URLEncodedUtils.format(params, "utf-8");
					String requestUrl = url + "?" + paramString;
					HttpGet httpGet = new HttpGet(requestUrl);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					break;
				}


			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		// If no attempt produced a stream, is is still null here, building the reader lands in the
		// catch, and the empty json string is what gets parsed.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" back, since readLine strips line endings.
				sb.append(line + "\n");
			}
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		JacksonParser jp = new JacksonParser();
		jp.parser(json);
		return jp;
	}

	public static void bgGetPost(String url_all_products, String category,
			ArrayList<HashMap<String, String>> postsList) throws MyException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("category", category));
		JacksonParser json = makeHttpRequest(url_all_products, "GET",
				params);
		if (json != null) {
			if (json.success == 1) {
				// Drains the queue with poll, adding one row per post to postsList in queue order;
				// the queue is empty afterwards.
				while (json.qe != null && !json.qe.isEmpty()) {
					Post post = (Post) json.qe.poll();
					// Icons are drawable resource ids written as decimal strings.
					postsList.add(MapView.map(Integer.toString(R.drawable.post), post.getPid(),
							post.getTitle(), String.valueOf(R.drawable.go)));
				}
			}
		}
	}

	public static Post bgGetPostByPid(String pid)
			throws MyException {
		Post p = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		JacksonParser json = makeHttpRequest("http://classifieds.example/android_db/get_post_details.php", "GET",
				param);

		if (json != null) {
			if (json.qe != null && json.success == 1) {
				// A post is returned only when the reply holds exactly one item and it is a Post;
				// otherwise null.
				if (json.qe.size() == 1) {
					BasePost tmp = json.qe.poll();
					if (tmp instanceof Post) {
						p = (Post) tmp;
					}
				}
			}
		}
		return p;
	}

	public static Queue<BasePost> bgGetAllPostPids(String app)
			throws MyException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app", app));
		JacksonParser json = makeHttpRequest(Config.url_all_pids, "GET",
				params);

		if (json != null && json.qe != null) {
			if (json.success == 1) {
				return json.qe;
			}
		}
		return null;
	}

	public static Queue<BasePost> bgGetAllPostPids(String app, String category, boolean download)
			throws MyException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Queue<BasePost> qe = null;
		params.add(new BasicNameValuePair("app", app));
		params.add(new BasicNameValuePair("category", category));
		// The download parameter is sent, as download=true, only when download is true.
		if (download) params.add(new BasicNameValuePair("download", String.valueOf(true)));

		JacksonParser json = makeHttpRequest(Config.url_all_pids, "GET",
				params);

		if (json != null && json.qe  != null) {
			if (json.success == 1) {
				qe = json.qe;
			}
		}
		return qe;
	}

	/**
	 * Same request and checks as bgGetAllPostPids(String), but sent to the category URL.
	 */
	public static Queue<BasePost> bgGetAllCategoryPids(String app)
			throws MyException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app", app));
		JacksonParser json = makeHttpRequest(Config.url_all__category_pids,
				"GET", params);

		if (json != null && json.qe != null) {
			if (json.success == 1) {
				return json.qe;
			}
		}
		return null;
	}


}
