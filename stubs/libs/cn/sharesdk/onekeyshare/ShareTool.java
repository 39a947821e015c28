// Stand-in for the ShareSDK one-key-share helper (cn.sharesdk.onekeyshare.ShareTool): only the member this app calls. No sharing
// service is rebuilt here; what the app passes (the title, and the text and URL where given) goes to the phone's own share
// sheet as plain text. The image is not attached.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareTool {

	private ShareTool() {
	}

	public static void showShare(Context context, String title, String text, String imagePath, String url) {
		StringBuilder body = new StringBuilder(title);
		for (String part : new String[] { text, url }) {
			if (!TextUtils.isEmpty(part)) {
				body.append('\n').append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
