/*
 * Runs LivingDBOperator's save, query and delete for electric, water and fund accounts through the
 * shared instance, starting from empty tables.
 */
package com.alnerio.aclient.smart.living;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.ui.living.LivingDBOperator;

@RunWith(AppTestRunner.class)
public class LivingDBOperatorTest {

	/**
	 * Fills the account fields shared by every bean type and returns the same subtype, so the
	 * typed setters can still be called on the result.
	 */
	private static <T extends LivingAccount> T account(T bean, int type, String id, String name) {
		bean.setAccountType(type);
		bean.setAccountId(id);
		bean.setAccountName(name);
		bean.setAccountAddress("东环路1号");
		return bean;
	}

	@Test
	public void queriesAreNullWhenEmptyAndASecondSaveUpdatesTheAccount() {
		LivingDBOperator db = LivingDBOperator.getInstance();
		// Empty tables give null, not an empty list.
		assertNull(db.queryElectricInfo());
		assertNull(db.queryWaterInfo());
		assertNull(db.queryFundInfo());
		ElectricChargeBean e = account(new ElectricChargeBean(), 0, "3201", "张三");
		e.setQfje("12.5");
		db.saveElectricInfo(e);
		e.setQfje("3.8");
		// A second save with the same id and type replaces the first row, leaving one row that
		// holds the later amount.
		db.saveElectricInfo(e);
		ReservedFundBean f = account(new ReservedFundBean(), 2, "123456789", "李四");
		f.setIdCard("320501198001011234");
		f.setBalance("8000");
		db.saveFundInfo(f);
		// Saving null stores nothing, so the water query stays null.
		db.saveWaterInfo(null);
		List<ElectricChargeBean> el = db.queryElectricInfo();
		assertEquals(1, el.size());
		assertEquals("3.8", el.get(0).getQfje());
		assertEquals("张三", el.get(0).getAccountName());
		assertNull(db.queryWaterInfo());
		assertEquals("320501198001011234", db.queryFundInfo().get(0).getIdCard());
		assertEquals("8000", db.queryFundInfo().get(0).getBalance());
		// Deleting by id and type 0, the type the electric account was saved with, brings the
		// electric query back to null.
		db.deleteLivingItem("3201", 0);
		assertNull(db.queryElectricInfo());
	}
}
