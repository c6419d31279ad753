/*
 * Parses a two-group JSON site map and checks that the first group keeps a flat list of sites
 * while the second keeps only typed subgroups.
 */
package com.alnerio.aclient.smart.sitemap;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.sitemap.bin.SiteSubMode;
import com.alnerio.aclient.smart.sitemap.json.SiteSubMode_Json;

@RunWith(AppTestRunner.class)
public class SiteSubMode_JsonTest {

	@Test
	public void groupsSitesAndSubTypes() throws Exception {
		SiteSubMode_Json json = new SiteSubMode_Json();
		// The {"x":1} element has no "site" object, so it is left out and the news group ends with
		// one site. The 旅游 type has no sites, yet it still becomes a subgroup.
		Vector<SiteSubMode> groups = json.readJsonContent("[{\"title\":\"新闻\",\"sites\":[{\"site\":{\"name\":\"苏州新闻\",\"url\":\"http://news.example\"}},{\"x\":1}]},"
				+ "{\"title\":\"生活\",\"types\":[{\"type\":\"购物\",\"sites\":[{\"site\":{\"name\":\"商城\",\"url\":\"http://shop.example\"}}]},{\"type\":\"旅游\"}]}]");
		assertEquals(2, groups.size());
		assertEquals(1, groups.get(0).getDatas().size());
		assertEquals("http://news.example", groups.get(0).getDatas().get(0).getWapurl());
		SiteSubMode life = groups.get(1);
		// A group that is given "types" leaves its flat site list null rather than empty.
		assertNull(life.getDatas());
		assertEquals(2, life.getSiteSubMode_Datas().size());
		assertEquals("商城", life.getSiteSubMode_Datas().get(0).getDatas().get(0).getName());
		assertEquals("旅游", life.getSiteSubMode_Datas().get(1).getTitle());
	}
}
