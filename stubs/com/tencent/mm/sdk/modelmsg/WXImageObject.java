// Stand-in for the WeChat open SDK's picture (com.tencent.mm.sdk.modelmsg.WXImageObject). The
// picture is taken as PNG bytes at once, so the caller may recycle its bitmap.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		imageData = WXMediaMessage.toPng(bitmap);
	}
}
