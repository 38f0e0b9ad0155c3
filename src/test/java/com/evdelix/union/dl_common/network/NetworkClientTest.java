/*
 * Checks that NetworkClient.getSign sorts the keys, joins them as key=value pairs with &, and
 * appends union_sign_key with no separator. The MD5 of that string must come back as 32 lowercase
 * hex digits.
 */
package com.evdelix.union.dl_common.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    @Test
    public void signIsTheMd5OfTheSortedPairsAndTheAppKey() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("verify", "{\"trade_sn\":\"G1\"}");
        params.put("agent", "{\"channel_id\":\"1\"}");
        params.put("game", "{\"game_id\":\"101\"}");
        // The map was filled in the order verify, agent, game, so this string only matches if
        // getSign sorts the keys.
        String signed = "agent={\"channel_id\":\"1\"}&game={\"game_id\":\"101\"}&verify={\"trade_sn\":\"G1\"}" + "union_sign_key";
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x keeps leading zeros that BigInteger.toString(16) would drop; for example, a digest
        // starting with 0x0a still gives 32 digits.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), NetworkClient.getSign(params));
    }
}
