/*
 * Reads HLS playlist files from local storage and pulls out the URI lines that follow tag lines.
 * getPlaylistVariantsFromMaster maps each stream's vertical resolution to the line after its
 * EXT-X-STREAM-INF tag. getTSSegmentsFromMaster collects the line after each EXTINF tag, in file
 * order. Both read the file line by line as UTF-8, log and swallow I/O errors, and return whatever
 * they gathered before a failure, so a missing file yields an empty map or list.
 */
package com.renrerel.android.kapsule.download.helpers;

import android.util.Log;

import com.renrerel.android.baseklib.core.KPointConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUtil {
    private static final String TAG = DownloadUtil.class.getName();

    /**
     * Keys are the number after 'x' in the RESOLUTION attribute. A later variant with the same
     * height replaces the earlier URI in the map.
     */
    public static Map<Integer, String> getPlaylistVariantsFromMaster(KPointConfig config, String filePath) {
        Map<Integer, String> map = new HashMap<Integer, String>();
        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {

                if (line.contains("EXT-X-STREAM-INF")) {
                    // #EXT-X-STREAM-INF:BANDWIDTH=797661,RESOLUTION=640x360
                    // 640x360/050-video-D908B5F8-25AF-5F31-938B-9C8BF1201A97.m3u8

                    String[] parts = line.split(",");
                    // loop through #EXT-X-STREAM-INF tokens and find
                    // RESOLUTION
                    for (int i = 0; i < parts.length; i++) {
                        if (parts[i].startsWith("RESOLUTION")) {
                            // 640x360
                            String res = parts[i].substring(parts[i].indexOf("x") + 1, parts[i].length()); // 360
                            // The URI is taken to be the line right after the tag, so this read
                            // moves the reader past it. At end of file this gives null, which is
                            // stored as the value.
                            String playListUrl = br.readLine(); // read next line,

                            map.put(Integer.valueOf(res), playListUrl);
                            break;
                        }
                    }
                    // The check is on the whole map, so it fires only while nothing has been added
                    // yet. A tag with no RESOLUTION ahead of any entry stores its URI under 480.
                    // One that comes after an earlier entry adds nothing, and its URI line is then
                    // read by the loop as an ordinary line.
                    if (map.size() == 0) { // a special case where file has only
                        // one resolution
                        String playListUrl = br.readLine();
                        map.put(Integer.valueOf(480), playListUrl); // FIXME: 480
                        // set only HARDCODED !
                    }
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }

        return map;
    }

    public static List<String> getTSSegmentsFromMaster(KPointConfig config, String filePath) {
        List<String> tsSegmentsList = new ArrayList<String>();
        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {

                if (line.contains("#EXTINF")) {
                    // Adds the following line as the segment URI. An EXTINF on the last line adds
                    // null.
                    tsSegmentsList.add(br.readLine());
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "UnsupportedEncodingException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        return tsSegmentsList;
    }

    public static void resumeOfflineKapsuleDownload() {

    }
}
