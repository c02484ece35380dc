/*
 * Opens a share chooser for a channel link. A base send intent carries an HTML message and a
 * subject and is typed message/rfc822, which makes it the chooser's main target. The method then
 * lists every activity that accepts a plain-text send and, for package names matching a fixed set
 * of substrings, builds an explicit intent with text suited to that app. These are passed to the
 * chooser as extra initial targets.
 */
package com.renrerel.android.channel.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.pojos.Channel;

import java.util.ArrayList;
import java.util.List;

public final class ChannelLibUtil {
    /**
     * The log tag is the fully qualified class name.
     */
    private static final String TAG = ChannelLibUtil.class.getName();

    public static void shareChannel(Activity activity, Channel channel, KPointConfig config) {
        Log.i(TAG, "shareChannel: " + channel.toString());
        String channelurl = channel.getUrl();
        // If the user has no cabs session, the app name stands in for the sharer's name in every
        // message below.
        String displayname = (config.getUser().getCabsSession() == null) ? config.getAppName() : config.getUser().getDisplayname();

        String subject = displayname + " has shared a channel with you.";
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT
                , Html.fromHtml("<p>" + subject + "<br>Click here:  <a href=\""
                        + channelurl + "\">" + channel.getDisplayName() + "</a> to view the channel.<br><br>"
                        + "If you are not able to view the channel then <br>Click here:  <a href=\""
                        + channelurl + "\">" + channelurl + "</a>."));
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The message/rfc822 type limits the base intent to apps that declare that type, mostly
        // mail clients.
        i.setType("message/rfc822");

        final PackageManager pm = activity.getPackageManager();
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");

        final Intent shareIntent = Intent.createChooser(i, "Share Channel");

        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        final List<LabeledIntent> intents = new ArrayList<LabeledIntent>();
        for (int k = 0; k < matches.size(); k++) {
            ResolveInfo info = matches.get(k);
            String packageName = info.activityInfo.packageName;
            // This test runs first, so a matching email package never also gets a labeled entry.
            // If several packages match, each setPackage call overwrites the previous one and the
            // last match is kept.
            if (packageName.contains("android.email")) {
                i.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook")
                    || packageName.contains("mms") || packageName.contains("android.gm")
                    || packageName.contains("whatsapp") || packageName.contains("linkedin")
                    || (packageName.contains("google") && packageName.contains("plus"))) {
                final Intent intent = new Intent();
                // Setting an explicit component makes the entry launch exactly the resolved
                // activity rather than resolving the intent again.
                intent.setComponent(new ComponentName(packageName,
                        info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // A package name can contain more than one substring. This chain picks the first
                // branch that matches, so its order decides which text is used.
                if (packageName.contains("twitter")) {
                    // For example, a channel "News" at URL u shared by "Ann" gives "Check out News
                    // : u by Ann."
                    intent.putExtra(Intent.EXTRA_TEXT, "Check out "
                            + channel.getDisplayName() + " : " + channelurl + " by "
                            + displayname + ".");
                } else if (packageName.contains("facebook")) {
                    intent.putExtra(Intent.EXTRA_TEXT, channelurl);
                } else if (packageName.contains("mms")) {

                    intent.putExtra(Intent.EXTRA_TEXT, "A new channel : " + channelurl + " has been shared with you.\nRegards,\nTeam Examplecorp.");
                } else if (packageName.contains("android.gm")) {

                    // Repeats the base intent's HTML body and subject, and switches this entry's
                    // type to message/rfc822.
                    intent.putExtra(Intent.EXTRA_TEXT
                            , Html.fromHtml("<p>" + subject + "<br>Click here:  <a href=\""
                                    + channelurl + "\">" + channel.getDisplayName() + "</a> to view the channel.<br><br>"
                                    + "If you are not able to view the channel then <br>Click here:  <a href=\""
                                    + channelurl + "\">" + channelurl + "</a>."));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.setType("message/rfc822");
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "Check out channel "
                            + channel.getDisplayName() + " : " + channelurl + " by "
                            + displayname + ".");
                } else if (packageName.contains("google")
                        && packageName.contains("plus")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "Check out channel "
                            + channel.getDisplayName() + " : " + channelurl + " by "
                            + displayname + ".");
                } else if (packageName.contains("linkedin")) {
                    intent.putExtra(Intent.EXTRA_TEXT, "Check out channel "
                            + channel.getDisplayName() + " : " + channelurl + " by "
                            + displayname + ".");
                }

                // The label and icon come from the resolved activity, so the entry looks the same
                // as it would in the chooser's own list.
                intents.add(new LabeledIntent(intent, packageName, info
                        .loadLabel(pm), info.icon));
            }
        }

        final LabeledIntent[] extraIntents = intents
                .toArray(new LabeledIntent[intents.size()]);

        // Initial intents are shown ahead of the chooser's own resolved targets.
        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        activity.startActivity(shareIntent);
    }
}
