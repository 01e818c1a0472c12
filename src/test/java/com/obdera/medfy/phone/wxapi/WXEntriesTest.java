package com.obdera.medfy.phone.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.obdera.medfy.phone.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat's answers, as its SDK hands them to the two entry screens. */
@RunWith(RobolectricTestRunner.class)
public class WXEntriesTest {

	private static BaseResp answer(int type, int code) {
		BaseResp resp = new BaseResp() {
			@Override
			public int getType() {
				return type;
			}
		};
		resp.errCode = code;
		return resp;
	}

	@Test
	public void shareAnswerNotifiesItsObserversAndCloses() {
		boolean[] notified = new boolean[1];
		RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(WXEntryActivity.callbackUri,
				false, new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						notified[0] = true;
					}
				});
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(answer(2, BaseResp.ErrCode.ERR_OK));
		ShadowLooper.idleMainLooper();
		assertTrue(notified[0]);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void payResultIsShownAndBroadcastOnBack() {
		Context app = RuntimeEnvironment.getApplication();
		List<Boolean> results = new ArrayList<Boolean>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getBooleanExtra("WXPayResult", false));
			}
		}, new IntentFilter(app.getPackageName() + ".action.WXPayResult"));
		for (int code : new int[] { 0, BaseResp.ErrCode.ERR_USER_CANCEL }) {
			WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
			pay.onResp(answer(ConstantsAPI.COMMAND_PAY_BY_WX, code));
			String shown = ((TextView) pay.findViewById(R.id.tvWXPayResult)).getText().toString();
			assertEquals(code == 0 ? "微信支付成功!" : "微信支付失败!错误码:-2", shown);
			pay.onBackPressed();
		}
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(true, false), results);
	}
}
