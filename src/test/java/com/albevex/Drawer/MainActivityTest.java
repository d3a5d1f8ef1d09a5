package com.albevex.Drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void referrerComesFromCampaignParametersElseTheAuthority() {
		MainActivity activity = new MainActivity();
		Map<String, String> campaign = activity.getReferrerMapFromUri(
				Uri.parse("drawer://open/?utm_source=news&utm_medium=email&utm_campaign=spring"));
		assertEquals("news", campaign.get("&cs"));
		assertEquals("email", campaign.get("&cm"));
		assertEquals("spring", campaign.get("&cn"));

		Map<String, String> referral = activity.getReferrerMapFromUri(Uri.parse("http://example.org/page"));
		assertEquals("referral", referral.get("&cm"));
		assertEquals("example.org", referral.get("&cs"));

		assertTrue(activity.getReferrerMapFromUri(null).isEmpty());
	}
}
