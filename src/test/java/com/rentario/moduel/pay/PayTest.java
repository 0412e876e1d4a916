/*
 * Tests of WHSdk.onlinePay and of pay results. pay() orders one fixed item and records each
 * PayCallBack outcome in received; paid() waits for the first one. payResult sends an Intent into
 * the game's onActivityResult, which passes it to the SDK. The results reach the callback of the
 * last onlinePay, so each result test pays first.
 */
package com.rentario.moduel.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.rentario.SdkTestBase;
import com.rentario.api.PayCallBack;
import com.rentario.api.WHSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/*Paying in the example game: WHSdk.onlinePay orders at the stand-in; the pay result comes back in onActivityResult*/
public class PayTest extends SdkTestBase {

    private final List<String> received = new ArrayList<>();

    private void pay() {
        WHSdk.onlinePay(game, "gold60", 600, 60, "60金币", "60 gold", new PayCallBack() {
            @Override
            public void success(String orderNo) {
                received.add("success " + orderNo);
            }

            @Override
            public void failed(String msg) {
                received.add("failed " + msg);
            }
        });
    }

    private List<String> paid() {
        waitFor(() -> !received.isEmpty());
        return received;
    }

    /*The pay plugin hands its result to the game, which passes it to WHSdk.handleCHPayStatus*/
    private String payResult(String orderNo, String status, String msg) {
        // Clearing first means the joined string holds only this result's callbacks; "; " would
        // separate more than one.
        received.clear();
        Intent data = new Intent().putExtra("order_no", orderNo).putExtra("status", status).putExtra("msg", msg);
        // Request code 1 with RESULT_OK, the answer the game forwards.
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_OK, data);
        return String.join("; ", received);
    }

    @Test
    public void onlinePayAfterLoginPlacesAnOrderTheServerKeepsUnpaid() {
        registerInGame();
        pay();
        // The server accepts the order but reports it unpaid, so the callback gets failed, and the
        // loading dialog is closed.
        assertEquals(List.of("failed 订单未支付"), paid());
        assertFalse("loading dialog left open", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlinePayBeforeLoginShowsLoadingThenFailsWithTheServersRefusal() {
        startGame();
        pay();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("加载中...", text(loading, "ch_dialog_loading_text"));
        assertEquals(List.of("failed 请先登录"), paid());
        assertFalse(loading.isShowing());
    }

    @Test
    public void payResultInTheGamesActivityResultReachesTheLastPayCallBack() {
        registerInGame();
        pay();
        paid();
        // Status "1" reports success with the order number; "0" reports failed with the given
        // message.
        assertEquals("success WH0001", payResult("WH0001", "1", "支付成功"));
        assertEquals("failed 余额不足", payResult("WH0002", "0", "余额不足"));
    }

    @Test
    public void payResultWithoutMessageFailsWithDefaultAndCancelledResultIsIgnored() {
        registerInGame();
        pay();
        paid();
        // Status "2" with no message, or no status with an empty message, both fail with the
        // default text.
        assertEquals("failed 支付失败", payResult("WH0003", "2", null));
        assertEquals("failed 支付失败", payResult("WH0004", null, ""));
        received.clear();
        // A cancelled result with no data produces no callback.
        shadowOf(game).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(List.of(), received);
    }
}
