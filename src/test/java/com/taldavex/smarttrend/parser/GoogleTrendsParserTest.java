/*
 * Builds a small Google Trends RSS feed in memory, parses it, and checks that ranks restart for
 * each publication day. It also checks the gold, silver and bronze flags, the scheme-relative
 * picture becoming an http URL, and the news item's URL.
 */
package com.taldavex.smarttrend.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldavex.smarttrend.model.google.Channel;
import com.taldavex.smarttrend.model.google.Item;
import com.taldavex.smarttrend.parser.googletrends.GoogleTrendsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleTrendsParserTest {

    private static String item(String title, String day) {
        // Each item carries the ht: elements, an escaped bold tag in the news title, and a picture
        // URL starting with // and no scheme.
        return "<item><title>" + title + "</title><description>" + title + " news</description>"
                + "<link>http://example.test/" + title + "</link>"
                + "<pubDate>" + day + " 08:00:00 +0900</pubDate>"
                + "<ht:picture>//example.test/" + title + ".png</ht:picture>"
                + "<ht:news_item><ht:news_item_title>&lt;b&gt;" + title + "&lt;/b&gt;</ht:news_item_title>"
                + "<ht:news_item_snippet>s</ht:news_item_snippet>"
                + "<ht:news_item_url>http://example.test/a/" + title + "</ht:news_item_url>"
                + "<ht:news_item_source>Site</ht:news_item_source></ht:news_item></item>";
    }

    /** The rank restarts at 1 each day; gold marks a day's first item. */
    @Test
    public void ranksRestartEachDay() throws Exception {
        // The feed has three items from 3 May followed by two from 2 May, so the day changes
        // between C and D.
        String rss = "<rss xmlns:ht=\"x\"><channel><title>t</title><link>l</link><description>d</description>"
                + item("A", "Tue, 03 May 2016") + item("B", "Tue, 03 May 2016") + item("C", "Tue, 03 May 2016")
                + item("D", "Mon, 02 May 2016") + item("E", "Mon, 02 May 2016") + "</channel></rss>";
        Channel channel = GoogleTrendsParser.parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
        List<Item> items = channel.getItems();
        assertEquals(5, items.size());
        // A, B and C rank 1 to 3, and D starts again at 1 on the new day.
        int[] ranks = {1, 2, 3, 1, 2};
        for (int i = 0; i < ranks.length; i++) {
            assertEquals(ranks[i], items.get(i).getRank());
        }
        assertTrue(items.get(3).isGold());
        assertTrue(items.get(1).isSilver());
        assertTrue(items.get(2).isBronze());
        // The picture "//example.test/D.png" is read with http: put in front.
        assertEquals("http://example.test/D.png", items.get(3).getPicture());
        assertEquals("http://example.test/a/D", items.get(3).getNewsItems().get(0).getItemUrl());
    }
}
