package ge.mobility.weather.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ge.mobility.weather.R;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void blankMeansNullEmptySpacesOrTheTextNull() {
		assertTrue(Utils.isBlank(null));
		assertTrue(Utils.isBlank("  "));
		assertTrue(Utils.isBlank("NULL"));
		assertFalse(Utils.isBlank(" a "));
	}

	@Test
	public void phoneNumberKeepsOnlyItsDigits() {
		assertEquals("995321234", Utils.clearPhoneNumber("+995 (32) 12-34"));
		assertEquals("", Utils.clearPhoneNumber("no digits"));
		assertNull(Utils.clearPhoneNumber("null"));
	}

	@Test
	public void stringsAndFontsComeFromTheAppsResourcesAndAssets() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Georgia", Utils.getString(context, R.string.georgia));
		for (String language : new String[] { "ka", "ru", "en" }) {
			assertNotNull(Utils.getFont(context, language));
			assertNotNull(Utils.getBoldFont(context, language));
			assertNotNull(Utils.getAppFont(context, language));
		}
	}

	@Test
	public void closingQuietlyAcceptsNullAndSwallowsCloseErrors() {
		Utils.closeStreamQuietly(null);
		Utils.closeStreamQuietly(new InputStream() {
			@Override
			public int read() {
				return -1;
			}

			@Override
			public void close() throws IOException {
				throw new IOException("closed");
			}
		});
	}
}
