package com.sy.sdk.resloader;

import android.content.Context;

import com.sy.sdk.model.SdkConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the SDK settings from an XML file in the host app's assets:
 * {@code <SdkConfig><game appid="..." channelID="..." urlMap="..." /></SdkConfig>}.
 */
public class ReadConfig {

    /** Returns the settings of the game entry with this appid, or null when there is none. */
    public static SdkConfig initConfigModle(Context context, String fileName, String appid)
            throws ParserConfigurationException, SAXException, IOException {
        // Throws IOException when the asset file does not exist.
        InputStream in = context.getAssets().open(fileName);
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            // Matches game elements at any depth, in document order.
            NodeList games = doc.getElementsByTagName("game");
            for (int i = 0; i < games.getLength(); i++) {
                Element game = (Element) games.item(i);
                // Exact, case-sensitive match; the first matching entry wins. A null appid never
                // matches.
                if (game.getAttribute("appid").equals(appid)) {
                    SdkConfig config = new SdkConfig();
                    config.setChannelID(game.getAttribute("channelID"));
                    config.setUrlMap(game.getAttribute("urlMap"));
                    return config;
                }
            }
            return null;
        } finally {
            // Runs on every path, parse errors included.
            in.close();
        }
    }
}
