/*
 * Reads an XML response body into a list of jackpot entries: a "request" root holds "gamedata"
 * elements, each with a "game" attribute used as the id and an "amount-list" of "amount" elements.
 * Each amount's "step" attribute and its text have their dots removed before becoming numbers. All
 * methods move one shared pull parser. Each reader expects the cursor on its own start tag and
 * leaves it on the matching end tag. Elements with other names are passed over whole by a
 * depth-counting skip, so unknown content does not break parsing.
 */
package com.bralevo.middle.jackpot.network.parser;

import android.util.SparseArray;
import android.util.Xml;

import com.bralevo.middle.jackpot.JackpotManager;
import com.bralevo.middle.jackpot.network.JackpotParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JackpotXmlParser implements JackpotParser {

    /**
     * One parser serves every parse call; setInput points it at the new stream and resets its
     * state.
     */
    private final XmlPullParser xmlPullParser = Xml.newPullParser();

    @Override
    @NotNull
    public List<JackpotManager.JackpotInfo> parse(@NotNull ResponseBody responseBody) throws IOException, XmlPullParserException {
        List<JackpotManager.JackpotInfo> jackpotList = new ArrayList<>();

        // Malformed XML and read failures reach the caller, as the interface says, so a parse
        // error is not taken for an empty list.
        try (InputStream inputStream = responseBody.byteStream()) {
            xmlPullParser.setInput(inputStream, null);
            // nextTag moves past the XML declaration and whitespace to the root start tag, which
            // parseJackpots then requires to be "request".
            xmlPullParser.nextTag();
            jackpotList.addAll(parseJackpots());
        }

        return jackpotList;
    }

    private List<JackpotManager.JackpotInfo> parseJackpots() throws IOException, XmlPullParserException {

        List<JackpotManager.JackpotInfo> result = new ArrayList<>();

        xmlPullParser.require(XmlPullParser.START_TAG, null, "request");
        // The loop stops at the first END_TAG reached at this level, the closing "request" tag,
        // because readGameData and skip consume each child element up to its own end tag.
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (xmlPullParser.getName().equals("gamedata")) {
                result.add(readGameData());
            } else {
                skip();
            }
        }
        return result;
    }

    private JackpotManager.JackpotInfo readGameData() throws IOException, XmlPullParserException {
        xmlPullParser.require(XmlPullParser.START_TAG, null, "gamedata");

        // The "game" attribute becomes the jackpot id; getAttributeValue returns null when it is
        // absent.
        String xmlJackpotId = xmlPullParser.getAttributeValue(null, "game");

        JackpotManager.JackpotInfo jackpotInfo = new JackpotManager.JackpotInfo();
        jackpotInfo.setJackpotId(xmlJackpotId);
        jackpotInfo.setValues(new SparseArray<>());

        // "amount-list" must be the first child element; readAmountList returns with the cursor on
        // the closing "gamedata" tag, which the next require checks.
        xmlPullParser.nextTag();
        readAmountList(jackpotInfo);
        xmlPullParser.require(XmlPullParser.END_TAG, null, "gamedata");

        return jackpotInfo;
    }

    private void readAmountList(JackpotManager.JackpotInfo jackpotInfo) throws IOException, XmlPullParserException {
        xmlPullParser.require(XmlPullParser.START_TAG, null, "amount-list");
        while (xmlPullParser.next() != XmlPullParser.END_TAG) {
            if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (xmlPullParser.getName().equals("amount")) {
                readAmount(jackpotInfo);
            } else {
                skip();
            }
        }
        xmlPullParser.require(XmlPullParser.END_TAG, null, "amount-list");
        // After the closing "amount-list" tag, nextTag moves to the closing "gamedata" tag that
        // readGameData expects.
        xmlPullParser.nextTag();
    }

    private void readAmount(JackpotManager.JackpotInfo jackpotInfo) throws IOException, XmlPullParserException {
        xmlPullParser.require(XmlPullParser.START_TAG, null, "amount");
        // Each amount overwrites the step, so the last amount's step is kept; for example "1.000"
        // has its dot removed and becomes 1000.
        jackpotInfo.setStep(Integer.valueOf(xmlPullParser.getAttributeValue(null, "step").replaceAll("\\.", "")));
        String summary = readText(xmlPullParser).replaceAll("\\.", "");
        // Keys follow document order because size grows by one with each put: the first amount
        // gets key 0 and the second key 1, and text "12.345.678" is stored as 12345678.
        jackpotInfo.getValues().put(jackpotInfo.getValues().size(), Long.parseLong(summary));

        xmlPullParser.require(XmlPullParser.END_TAG, null, "amount");
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = null;
        // With text present, nextTag moves on to the element's end tag; for an empty element next
        // already returns END_TAG and null comes back.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private void skip() throws XmlPullParserException, IOException {
        if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Starting on a start tag at depth 1, <a><b/></a> goes to 2 on b's start tag, 1 on b's end
        // tag and 0 on a's end tag. The cursor stays on a's end tag, so the caller's next() moves
        // past it.
        int depth = 1;
        while (depth != 0) {
            switch (xmlPullParser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
