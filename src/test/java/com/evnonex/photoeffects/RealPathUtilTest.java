/*
 * Robolectric tests for RealPathUtil's three path lookups, one per API range, run against a fake
 * media store. setUp also declares a media documents provider with the documents interface filter,
 * so DocumentsContract treats URIs under its authority as document URIs. The API 19 lookup needs
 * that before it splits the id and queries the store. The tests check that one store row resolves
 * to the same file path through each lookup, and what each lookup returns when no row matches.
 */
package com.evnonex.photoeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealPathUtilTest {
	private static final String DOCUMENTS = "com.android.providers.media.documents";
	private Context context;
	private TestSupport.FakeMediaStore media;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		media = TestSupport.FakeMediaStore.install();
		// The media documents provider, as a device declares it.
		ProviderInfo provider = new ProviderInfo();
		provider.authority = DOCUMENTS;
		provider.name = "MediaDocumentsProvider";
		provider.packageName = "com.android.providers.media";
		shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
		shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
				new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
	}

	@Test
	public void eachCallResolvesAMediaUriToItsFile() {
		Uri row = media.add("/sdcard/DCIM/a.jpg");
		// A document id is a type, a colon and the row id, here taken from the new row's last path
		// segment.
		Uri document = DocumentsContract.buildDocumentUri(DOCUMENTS, "image:" + row.getLastPathSegment());
		assertEquals("/sdcard/DCIM/a.jpg", RealPathUtil.getRealPathFromURI_API19(context, document));
		assertEquals("/sdcard/DCIM/a.jpg", RealPathUtil.getRealPathFromURI_API11to18(context, row));
		assertEquals("/sdcard/DCIM/a.jpg", RealPathUtil.getRealPathFromURI_BelowAPI11(context, row));
	}

	@Test
	public void uriWithoutMediaRowGivesItsPathEmptyOrNull() {
		media.add("/sdcard/DCIM/a.jpg");
		// A plain file URI is not a document URI, and its own path comes back.
		assertEquals("/sdcard/b.jpg", RealPathUtil.getRealPathFromURI_API19(context, Uri.parse("file:///sdcard/b.jpg")));
		// Document URIs with no matching row give an empty string, with or without the "image:"
		// prefix.
		assertEquals("", RealPathUtil.getRealPathFromURI_API19(context, DocumentsContract.buildDocumentUri(DOCUMENTS, "image:9")));
		assertEquals("", RealPathUtil.getRealPathFromURI_API19(context, DocumentsContract.buildDocumentUri(DOCUMENTS, "9")));
		// The two older lookups give null for a media URI with no row.
		assertNull(RealPathUtil.getRealPathFromURI_API11to18(context, Uri.parse("content://media/external/images/media/9")));
		assertNull(RealPathUtil.getRealPathFromURI_BelowAPI11(context, Uri.parse("content://media/external/images/media/9")));
		// For an authority the media store does not serve, the lookup falls back to the URI's own
		// path.
		assertEquals("/x/c.jpg", RealPathUtil.getRealPathFromURI_BelowAPI11(context, Uri.parse("content://unknown/x/c.jpg")));
	}
}
