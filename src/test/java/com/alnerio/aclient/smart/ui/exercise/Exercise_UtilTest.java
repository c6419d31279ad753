package com.alnerio.aclient.smart.ui.exercise;

import static org.junit.Assert.*;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.util.DES;

@RunWith(AppTestRunner.class)
public class Exercise_UtilTest {

	private static String serverEncrypt(String plain) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(DES.KEY.getBytes("UTF-8"))));
		return Base64.getMimeEncoder().encodeToString(c.doFinal(plain.getBytes("UTF-8")));
	}

	@Test
	public void ftpSettingsComeFromTheHotActivityModule() throws Exception {
		ModuleItem hot = new ModuleItem();
		hot.setModuleUrl("http://ha.example/service");
		// ciphertext long enough for line-wrapped Base64
		hot.setParameter_a(serverEncrypt("ftp://upload.ftp.example:2121#loveprint_user_0001#p@ssw0rd") + "\n");
		hot.setParameter_b("2");
		MaintainMgr.getInstance().moduleItems.put("hotactivity", hot);
		try {
			assertTrue(Exercise_Util.reSetFtp());
			assertEquals("http://ha.example/service", Exercise_Url.url);
			assertEquals("upload.ftp.example", Exercise_Url.FTP_URL);
			assertEquals(2121, Exercise_Url.PORT);
			assertEquals("loveprint_user_0001", Exercise_Url.USER);
			assertEquals("p@ssw0rd", Exercise_Url.PASSWOED);
			assertEquals(2, Exercise_Url.phase);
		} finally {
			MaintainMgr.getInstance().moduleItems.remove("hotactivity");
			// later apps read their FTP settings from their own module again
			Exercise_Url.clear();
		}
	}
}
