package com.alvenia.wenjiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvenia.wenjiang.constants.NetURL;
import com.bramezo.sdk.constants.InfoType;
import com.bramezo.sdk.db.bean.Content;
import com.bramezo.sdk.db.manager.ContentManager;
import com.bramezo.sdk.net.bean.ResponseData;
import com.bramezo.sdk.net.data.DataCallback;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.net.image.ImageLoader;
import com.bramezo.ui.widget.pull.PullToRefreshBase;
import com.bramezo.ui.widget.pull.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SdkTest extends AppTestBase {

	/** Loads the home banner list and answers the response's data, or the error's message. */
	private Object[] loadBanner() {
		JSONObject mJson = new JSONObject();
		mJson.put("category", 11);
		mJson.put("subcategory", 1101);
		ResponseData request = new ResponseData();
		request.path = NetURL.CONTENT_LIST;
		request.type = InfoType.POST_REQUEST.toString();
		request.data = mJson;
		final Object[] result = new Object[1];
		DataLoader.getInstance().loadData(new DataCallback() {
			public void preExecute(ResponseData request) {
			}

			public void notifyMessage(ResponseData request, ResponseData response) {
				result[0] = response;
			}

			public void notifyError(ResponseData request, ResponseData response, Exception e) {
				result[0] = e == null ? "error" : e;
			}
		}, request);
		waitFor("the banner list", () -> result[0] != null);
		return result;
	}

	@Test
	public void dataLoaderFetchesFromTheNetworkThenFromItsCacheWhenTheServerIsDown() throws Exception {
		ResponseData fresh = (ResponseData) loadBanner()[0];
		assertEquals(2000, fresh.code);
		assertTrue(fresh.totalCount > 0);
		assertTrue(JSON.parseArray(String.valueOf(fresh.data)).size() > 0);

		server.stop();
		try {
			Object cached = loadBanner()[0];
			assertTrue("cached answer expected, got " + cached, cached instanceof ResponseData);
			assertEquals(String.valueOf(fresh.data), String.valueOf(((ResponseData) cached).data));
		} finally {
			startServer();
		}
	}

	@Test
	public void imageLoaderDeliversAScaledBitmapOnTheMainThread() {
		final Bitmap[] got = new Bitmap[1];
		String url = FILES + "banner.png";
		ImageLoader.getInstance().loadBitmap(new ImageLoader.ImageCallback() {
			public void imageCallback(Bitmap bm, String u, String tag) {
				assertTrue(android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
				got[0] = bm;
			}
		}, url, null, 40, 30, 0, false);
		waitFor("the bitmap", () -> got[0] != null);
		assertEquals(40, got[0].getWidth());
		assertNotNull(ImageLoader.getInstance().getCacheBitmap(url, 40, 30));
	}

	@Test
	public void contentManagerSavesCountsPagesAndDeletes() throws Exception {
		ContentManager cm = ContentManager.getInstance();
		for (int i = 0; i < 5; i++) {
			Content c = new Content();
			c.type = 1;
			c.guid = "g" + i;
			c.content = "{\"title\":\"t" + i + "\"}";
			cm.saveContent(c);
		}
		assertEquals(1, cm.getContentCountByTypeGuid(1, "g3"));
		assertEquals(0, cm.getContentCountByTypeGuid(2, "g3"));
		List<Content> page2 = cm.getContentListByTypeAndPage(1, 2, 2);
		assertEquals(2, page2.size());
		assertEquals("g2", page2.get(0).guid);
		Thread.sleep(5);
		cm.updateContentByTypeGuid(1, "g2", "x");
		Content updated = cm.getContentListByTypeAndPage(1, 1, 2).get(0);
		assertEquals("an updated entry comes first", "g2", updated.guid);
		assertEquals("x", updated.content);
		cm.delByTypeGuid(1, "g3");
		assertEquals(0, cm.getContentCountByTypeGuid(1, "g3"));
		assertEquals(4, cm.getContentListByTypeAndPage(1, 1, 10).size());
	}

	@Test
	public void pullingTheListDownOrUpCallsTheListenerForThatEnd() {
		PullToRefreshListView view = new PullToRefreshListView(app(), null);
		List<String> rows = new ArrayList<String>();
		view.setAdapter(new ArrayAdapter<String>(app(), android.R.layout.simple_list_item_1, rows));
		final List<String> calls = new ArrayList<String>();
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("up");
			}
		});
		view.layout(0, 0, 300, 500);
		drag(view, 100, 300);
		assertEquals("[down]", calls.toString());
		drag(view, 300, 100);
		assertEquals("a pull while refreshing is ignored", 1, calls.size());
		view.onRefreshComplete();
		drag(view, 300, 100);
		assertEquals("[down, up]", calls.toString());
	}
}
