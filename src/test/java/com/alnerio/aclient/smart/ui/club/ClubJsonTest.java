/*
 * Feeds hand-written JSON strings straight to the three club parsers, with no screen, to pin down
 * how they map fields and what they return on odd input. The cases show entries without the
 * expected wrapper key being skipped, and numbers given where strings are usual coming back as
 * strings. They also show an empty module array giving an empty list, while an empty outer array
 * or an object holding only a ResponseMsg gives null.
 */
package com.alnerio.aclient.smart.ui.club;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ClubJsonTest {

	@Test
	public void clubInfoWithModules() throws Exception {
		TianyiClubInfoJson json = new TianyiClubInfoJson();
		// The moduleList mixes a proper ClubModule, a foreign {"other":1} entry and a ClubModule
		// whose moduleId is the number 3. Only two modules come out, and the numeric id reads back
		// as "3".
		TianyiClubInfo info = json.getTianyiClubInfo("[{\"TianyiClubInfo\":{\"cityId\":\"320500\",\"clubName\":\"天翼俱乐部\","
				+ "\"userPoint\":\"1200\",\"userLevel\":\"2\",\"levelIcon\":\"http://res.portal.example/l2.png\",\"moduleList\":["
				+ "{\"ClubModule\":{\"moduleId\":\"1\",\"moduleName\":\"会员服务\",\"moduleIcon\":\"m1.png\"}},{\"other\":1},"
				+ "{\"ClubModule\":{\"moduleId\":3,\"moduleName\":\"特色俱乐部\"}}]}}]");
		assertEquals("1200", info.getUserScore());
		assertEquals("2", info.getUserLevel());
		List<TianyiClubModule> modules = info.getListDate();
		assertEquals(2, modules.size());
		assertEquals("会员服务", modules.get(0).getModuleName());
		assertEquals("3", modules.get(1).getModuleId());
		assertTrue(json.getTianyiClubInfo("[{\"TianyiClubInfo\":{\"userLevel\":\"0\",\"moduleList\":[]}}]").getListDate().isEmpty());
		assertNull(json.getTianyiClubInfo("[]"));
		assertNull(json.getTianyiClubInfo("[{\"ResponseMsg\":{\"code\":1}}]"));
	}

	@Test
	public void servicesAndServiceDetail() throws Exception {
		ClubServiceJson json = new ClubServiceJson();
		List<ClubService> list = json.getClubServiceData("[{\"ClubService\":{\"id\":11,\"itemName\":\"免费洗车\"}},"
				+ "{\"ClubService\":{\"id\":\"12\",\"itemName\":\"话费折扣\",\"itemDetail\":\"九折\"}}]");
		assertEquals(2, list.size());
		assertEquals("11", list.get(0).getId());
		assertEquals("九折", list.get(1).getItemDetail());
		// getClubServiceInf takes a single object rather than an array, and gives null when the
		// ClubService key is absent.
		assertEquals("免费洗车", json.getClubServiceInf("{\"ClubService\":{\"id\":11,\"itemName\":\"免费洗车\"}}").getItemName());
		assertNull(json.getClubServiceInf("{\"ResponseMsg\":{\"code\":1,\"msg\":\"无数据\"}}"));
	}

	@Test
	public void activitiesAndActivityDetail() throws Exception {
		ClubActivityJson json = new ClubActivityJson();
		List<ClubActivity> list = json.getClubActivityData("[{\"ClubActivity\":{\"id\":5,\"itemName\":\"观影会\","
				+ "\"itemIcon\":\"a5.png\",\"activityTime\":\"2024-05-01\",\"activityUser\":\"会员\"}}]");
		assertEquals(1, list.size());
		assertEquals("5", list.get(0).getId());
		assertEquals("2024-05-01", list.get(0).getActivityTime());
		assertEquals("会员", list.get(0).getActivityUser());
		// For one activity the input is a bare object, and {} gives null.
		assertEquals("a5.png", json.getClubActivityInf("{\"ClubActivity\":{\"id\":5,\"itemIcon\":\"a5.png\"}}").getItemIcon());
		assertNull(json.getClubActivityInf("{}"));
	}
}
