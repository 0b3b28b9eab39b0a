/*
 * Checks OrderServiceApi calls against the running StandInOrderService by reading each reply's
 * named result property as a JSON array. Each test changes service state with one call and checks
 * it with another, and the last one stops the service outright.
 */
package com.dalbenia.heritageadmin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalbenia.heritageadmin.ServiceTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import orderservice.StandInOrderService;

public class OrderServiceApiTest extends ServiceTestCase {

	/**
	 * Always asks with the same arguments, so readings taken before and after a change compare
	 * like for like; each entry is an object carrying OrdersCount.
	 */
	private JSONArray counts() throws Exception {
		return new JSONArray(OrderServiceApi.getCustomerOrdersCountsByStatus(app, 1, 1, 101)
				.getProperty("Get_CustomerOrdersCountsByStatus_appResult").toString());
	}

	@Test
	public void loginIsCheckedAgainstTheService() throws Exception {
		JSONArray user = new JSONArray(OrderServiceApi.userLoginAll(app, "driver", "drive123", "dev", "", "Android")
				.getProperty("UserLogin_AllResult").toString());
		assertEquals(1, user.length());
		assertEquals(3, user.getJSONObject(0).getInt("UserTypeID"));
		JSONArray refused = new JSONArray(OrderServiceApi.userLoginAll(app, "driver", "wrong", "dev", "", "Android")
				.getProperty("UserLogin_AllResult").toString());
		// A wrong password gives an empty array, not a fault or null.
		assertEquals(0, refused.length());
	}

	@Test
	public void startingPickupMovesAConfirmedOrderIntoPicking() throws Exception {
		JSONArray before = counts();
		assertTrue(OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1001, 101) != null);
		JSONArray after = counts();
		// Starting pickup of order 1001 takes one from entry 1 and adds one to entry 2, the
		// confirmed and picking counts the test name refers to, while entry 0 stays as it was.
		assertEquals(before.getJSONObject(1).getInt("OrdersCount") - 1, after.getJSONObject(1).getInt("OrdersCount"));
		assertEquals(before.getJSONObject(2).getInt("OrdersCount") + 1, after.getJSONObject(2).getInt("OrdersCount"));
		assertEquals(before.getJSONObject(0).getInt("OrdersCount"), after.getJSONObject(0).getInt("OrdersCount"));
	}

	@Test
	public void shipmentIsRefusedForAnOrderNotBilled() throws Exception {
		JSONObject reply = new JSONArray(OrderServiceApi.confirmOrderShipmentNew(app, 1006, 101, "B1006", "250", 1)
				.getProperty("ConfirmOrderShipmentNewResult").toString()).getJSONObject(0);
		// An order that is not billed gets a reply whose first object has Status 0, not a fault.
		assertEquals(0, reply.getInt("Status"));
	}

	@Test
	public void aSoapFaultYieldsNull() {
		// Order 1014 is delivered: the service answers a fault for picking it.
		assertNull(OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1014, 101));
	}

	@Test
	public void aCallThatCannotReachTheServiceYieldsNullNotTheReplyBefore() throws Exception {
		// This successful call proves an earlier reply existed, so the null below shows that a
		// failed call does not hand back that reply.
		assertTrue(counts().length() > 0);
		StandInOrderService.stop();
		assertNull(OrderServiceApi.updateOrderPickUpInchargeDetails(app, 1001, 101));
	}
}
