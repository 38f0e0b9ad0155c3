/*
 * Exercises ChannelInterface's static API through the activity that UnionTestSupport launches and
 * the calls that UnionSdkInner records. Before init, every query throws EvdelixRuntimeException;
 * after two permission answers and awaitInit, it reports the signed-in user. The charge, buy,
 * switch-account and mini-game paths all answer through the one IDispatcherCb, which stores "code
 * data" strings in results. awaitResults polls until a given count is reached, so calls are
 * matched to answers by position.
 */
package com.evdelix.union.dl_base.channelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdelix.core.UnionSdkInner;
import com.evdelix.core.common.bean.PayInfo;
import com.evdelix.union.dl_base.channelapi.bean.ItemInfo;
import com.evdelix.union.dl_base.interfaces.IDispatcherCb;
import com.evdelix.union.dl_common.exception.EvdelixRuntimeException;
import com.lz.testing.UnionTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelInterfaceTest extends UnionTestSupport {
    /**
     * Copy-on-write, because onFinished can run off the test thread while awaitResults polls.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final IDispatcherCb cb = new IDispatcherCb() {
        @Override
        public void onFinished(int code, JSONObject data) {
            results.add(code + " " + data);
        }
    };

    /**
     * It waits for an exact size, so an extra, unexpected answer makes it time out instead of
     * passing.
     */
    private void awaitResults(final int count) throws Exception {
        waitFor(new Callable<Boolean>() { public Boolean call() { return results.size() == count; } });
    }

    /**
     * Every order field is fixed except the order id. The method blocks until there is one more
     * answer than before, so successive buys pair with successive entries in results.
     */
    private void buy(String orderId) throws Exception {
        ChannelInterface.buy(activity, orderId, "r1", "Hero", "7", "s1", "S1", "Gem", "p1", "10 gems", 10, 500, "notify", "", cb);
        awaitResults(results.size() + 1);
    }

    @Test
    public void queriesThrowUntilInitAndThenAnswerForTheSignedInUser() throws Exception {
        launch();
        List<String> errors = new ArrayList<>();
        try { ChannelInterface.isLogined(); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        try { ChannelInterface.getToken(); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        try { ChannelInterface.getPayToken(); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        try { ChannelInterface.onLoginRsp("{}"); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        // If buy throws inside ChannelInterface.buy, awaitResults never runs, so no wait is left
        // pending here.
        try { buy("o"); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        try { ChannelInterface.logout(activity, cb); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        try { ChannelInterface.isSupportSwitchAccount(); } catch (EvdelixRuntimeException e) { errors.add(e.getMessage()); }
        // Each message was caught in call order, so they come in pairs of method name and
        // not-initialised text.
        assertEquals("[invoke isLogined, sdk not init, invoke getToken, sdk not init, invoke getPayToken, sdk not init, "
                + "invoke onLoginRsp, sdk not init, invoke buy, sdk not init, invoke logout, sdk not init, "
                + "invoke isSupportSwitchAccount, sdk not init]", errors.toString());

        // Two answers, one for each permission that init asks for in turn, let init go on to
        // completion.
        answerPermission(activity, true);
        answerPermission(activity, true);
        awaitInit();
        login("alice");
        // The uid and both tokens come from alice's sign-in, and account switching is reported as
        // unsupported.
        assertEquals(Arrays.asList(true, "alice", "tok_alice", "tok_alice", false), Arrays.<Object>asList(ChannelInterface.isLogined(),
                ChannelInterface.getUid(), ChannelInterface.getToken(), ChannelInterface.getPayToken(), ChannelInterface.isSupportSwitchAccount()));
    }

    @Test
    public void chargeOrdersWithTheGamesFieldsAndPaysTheServersOrder() throws Exception {
        signIn("alice");
        // The game's charge message leads to an order request. Once UnionSdkInner holds pay info,
        // the order's verify object must carry the user, role, product, the game's order id as
        // trade_sn, the money and the notify url.
        deliver("charge", "{\"order_id\":\"G1\",\"role_uid\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"7\",\"server_id\":\"s1\","
                + "\"server_name\":\"S1\",\"product_name\":\"Gem\",\"product_id\":\"p1\",\"product_count\":10,\"real_pay_money\":500,\"notify_url\":\"notify\"}");
        waitFor(new Callable<Boolean>() { public Boolean call() { return UnionSdkInner.getLastPayInfo() != null; } });
        JSONObject order = new JSONObject(bodies("/v1/payment/order").get(0)).getJSONObject("verify");
        assertEquals(Arrays.asList("alice", "r1", "p1", "G1", "500", "notify"), Arrays.asList(order.getString("user_id"),
                order.getString("game_role_id"), order.getString("goods_id"), order.getString("trade_sn"),
                order.getString("amount"), order.getString("callback_url")));
        PayInfo pay = UnionSdkInner.getLastPayInfo();
        // The pay info takes the served order number as its out trade number and the signed-in
        // user's token as its access token.
        assertEquals(Arrays.asList("ORD000001", "tok_alice"), Arrays.asList(pay.getOut_trade_no(), pay.getAccess_token()));

        // G2 comes before setPayResult(true) and answers "11 null"; G3 comes after it and answers
        // "0 null". An empty order id answers 11 with data that contains 1001.
        buy("G2");
        UnionSdkInner.setPayResult(true);
        buy("G3");
        buy("");
        assertEquals(Arrays.asList("11 null", "0 null"), results.subList(0, 2));
        assertTrue(results.get(2), results.get(2).startsWith("11 ") && results.get(2).contains("1001"));
        assertEquals(3, count("pay "));
    }

    @Test
    public void switchAccountLogsOutThenSignsInTheNextAccount() throws Exception {
        signIn("alice");
        UnionSdkInner.signInAs("bob");
        // switchAccount returns true at once, and the answer arrives later through cb with code 0
        // and bob's uid. The last two recorded SDK calls are logout followed by login.
        assertTrue(ChannelInterface.switchAccount(activity, cb));
        awaitResults(1);
        assertTrue(results.get(0), results.get(0).startsWith("0 ") && results.get(0).contains("\"uid\":\"bob\""));
        List<String> calls = UnionSdkInner.calls();
        assertEquals(Arrays.asList("logout", "login"), calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void itemInfoStaysHereAndTheMiniGameAnswers() throws Exception {
        signIn("alice");
        HashMap<String, Object> item = new HashMap<>();
        // Action 4 keeps ITEM_NAME in ItemInfo's itemName field and never passes the data to the
        // plugin's uploadUserData.
        item.put("action", 4);
        item.put("ITEM_NAME", "Gem");
        ChannelInterface.uploadUserData(activity, item);
        assertEquals("Gem", ReflectionHelpers.getField(ItemInfo.getInstance(), "itemName"));
        assertEquals(0, count("uploadUserData"));

        // openMiniGame answers synchronously, which is why results is checked without waiting.
        ChannelInterface.openMiniGame(cb);
        assertEquals(Arrays.asList("0 null"), results);
    }
}
