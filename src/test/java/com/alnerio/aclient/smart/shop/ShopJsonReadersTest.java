/*
 * Feeds hand-written JSON to each shop reader and checks the objects it builds. Array elements
 * wrap each record in an object keyed by its type name. The tests pin down which readers skip
 * other elements and which throw JSONException. They also check that numeric fields come back as
 * strings.
 */
package com.alnerio.aclient.smart.shop;

import static org.junit.Assert.*;

import java.util.Vector;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ShopJsonReadersTest {

	@Test
	public void shopInfoListSkipsElementsWithoutAShopAndSingleFormNeedsOne() throws Exception {
		// Of four elements, the null wrapper and the ResponseMsg element are skipped, leaving s1
		// and s2. desc maps to description, and the unknown x is ignored.
		BusinessShopInfoJson json = new BusinessShopInfoJson();
		Vector<BusinessShopInfo> shops = json.geBusinessShopInfo("[{\"BusinessShopInfo\":{\"id\":\"s1\",\"name\":\"老街面馆\","
				+ "\"desc\":\"百年老店\",\"latitude\":\"31.30\",\"couponId\":\"c9\",\"x\":1}},"
				+ "{\"BusinessShopInfo\":null},{\"ResponseMsg\":{\"code\":\"1\"}},{\"BusinessShopInfo\":{\"id\":\"s2\"}}]");
		assertEquals(2, shops.size());
		assertEquals("老街面馆", shops.get(0).getName());
		assertEquals("百年老店", shops.get(0).getDescription());
		assertEquals("31.30", shops.get(0).getLatitude());
		assertEquals("c9", shops.get(0).getCouponId());
		assertEquals("s2", shops.get(1).getId());
		// The single-object form turns the number 88 into "88", but throws when the
		// BusinessShopInfo key is absent.
		assertEquals("88", json.getSimpleBusinessShopInfo("{\"BusinessShopInfo\":{\"avgPrice\":88}}").getAvgPrice());
		try {
			json.getSimpleBusinessShopInfo("{\"ResponseMsg\":{\"code\":\"1\"}}");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void navigateItemsNeedTheWrapperAndIntegerIds() throws Exception {
		BusinessNavigate_Json json = new BusinessNavigate_Json();
		Vector<BusinessNavigate> items = json.getActivityInfo(
				"[{\"BusinessNavigate\":{\"id\":3,\"index\":1,\"name\":\"附近\",\"key\":\"nearby\",\"iconUrl\":\"http://i/1.png\"}}]");
		assertEquals("nearby", items.get(0).getKey());
		assertEquals("附近", items.get(0).getName());
		// Each input throws: a non-integer id, an element without the wrapper key, and an object
		// where an array is expected.
		for (String bad : new String[] { "[{\"BusinessNavigate\":{\"id\":\"a\"}}]", "[{\"Other\":{}}]", "{\"BusinessNavigate\":{}}" }) {
			try {
				json.getActivityInfo(bad);
				fail(bad);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void categoryList() throws Exception {
		Vector<BusinessShopCategory> c = new BusinessShopCategory_Json().gettempBusinessShopCategory(
				"[{\"BusinessShopCategory\":{\"code\":\"10\",\"name\":\"美食\",\"url\":\"http://i/10.png\"}},{\"BusinessShopCategory\":{\"code\":\"20\"}}]");
		assertEquals(2, c.size());
		assertEquals("美食", c.get(0).getName());
		assertEquals("http://i/10.png", c.get(0).getUrl());
		assertEquals("20", c.get(1).getCode());
	}

	@Test
	public void chartListKeepsNumbersAsText() throws Exception {
		// pageNumber and pageSize arrive as numbers and read back as text, as do starLevel and
		// score below.
		BusinessShopChart c = new BusinessShopChartJson().getBusinessShopChartJson("[{\"BusinessShopChart\":{\"id\":\"1\",\"chartName\":\"人气榜\","
				+ "\"chartType\":\"hot\",\"orderField\":\"score1\",\"orderSequence\":\"desc\",\"pageNumber\":1,\"pageSize\":20}}]").get(0);
		assertEquals("人气榜", c.getChartName());
		assertEquals("hot", c.getChartType());
		assertEquals("desc", c.getOrderSequence());
		assertEquals("20", c.getPageSize());
	}

	@Test
	public void commentList() throws Exception {
		Vector<BusinessShopComment> c = new BusinessShopCommentJson().getBusinessShopComment("[{\"BusinessShopComment\":{\"shopId\":\"s1\","
				+ "\"comment\":\"味道不错\",\"starLevel\":4,\"avgPrice\":\"35\",\"nickName\":\"小王\",\"createTime\":\"2012-05-01 12:00\"}}]");
		assertEquals("味道不错", c.get(0).getComment());
		assertEquals("4", c.get(0).getStarLevel());
		assertEquals("小王", c.get(0).getNickName());
		assertEquals("2012-05-01 12:00", c.get(0).getCreateTime());
	}

	@Test
	public void imageList() throws Exception {
		BusinessShopImage i = new BusinessShopImageJson().geBusinessShopImage("[{\"BusinessShopImage\":{\"id\":7,\"shopId\":\"s1\","
				+ "\"desc\":\"红烧肉\",\"imgUrl\":\"http://i/7.jpg\",\"type\":\"1\",\"nickName\":\"小李\",\"score\":5,\"price\":\"28\"}}]").get(0);
		assertEquals("红烧肉", i.getDesc());
		assertEquals("http://i/7.jpg", i.getImgUrl());
		assertEquals("5", i.getScore());
	}

	@Test
	public void resultIsNullWithoutResponseMsg() throws Exception {
		// code 0 reads back as "0". Without ResponseMsg this reader returns null rather than
		// throwing, unlike getSimpleBusinessShopInfo.
		ShopInfoResult r = new ShopInfoResultJson().getJsonObject("{\"ResponseMsg\":{\"code\":0,\"msg\":\"收藏成功\"}}");
		assertEquals("0", r.getCode());
		assertEquals("收藏成功", r.getMessage());
		assertNull(new ShopInfoResultJson().getJsonObject("{\"BusinessShopInfo\":{}}"));
	}

	@Test
	public void regionsAreStringsInOrder() throws Exception {
		// The list's toString shows the region strings in the array's order.
		assertEquals("[姑苏区, 吴中区]", new BusinessRegionJson().getRegion("[\"姑苏区\",\"吴中区\"]").toString());
	}
}
