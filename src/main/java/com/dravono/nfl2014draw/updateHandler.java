package com.dravono.nfl2014draw;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one ParsedDataSet for each game or team element. The values come only from attributes,
 * because text content is ignored.
 */
public class updateHandler extends DefaultHandler {



	private boolean results = false;
	private boolean game = false;
	private boolean ladder = false;
	private boolean row = false;
	private boolean team = false;

	/**
	 * The record in progress. It is replaced on each opening game or team tag and appended on the
	 * closing one.
	 */
	private ParsedDataSet mParsedExampleDataSet = new ParsedDataSet();
	private List<ParsedDataSet> mParsedDataSetList = new ArrayList<ParsedDataSet>();

	String colType = " ";
	private Context mCtx = null;
	public cwcDbAdapter melbdh;

	private StringBuffer curCharValue = new StringBuffer(1024);

	public updateHandler(Context ctx) {

			mCtx = ctx;
	}


	/**
	 * Returns the live list, not a copy, so callers see later additions.
	 */
	public List<ParsedDataSet> getParsedData() {
		return this.mParsedDataSetList;
	}

	@Override
	public void startDocument() throws SAXException {
		// Nothing to do
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/** Gets be called on opening tags like:
	 * <tag>
	 * Can provide attribute(s), when xml was like:
	 * <tag attribute="attributeValue">*/
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		// Matches on localName, which SAX fills only when the parser is namespace-aware. The two
		// if chains are checked independently.
		if (localName.equals("results")) {
			results = true;
			}
		else if (localName.equals("game")) {
			game = true;

			this.mParsedExampleDataSet = new ParsedDataSet();
			this.mParsedExampleDataSet.setGamenum(atts.getValue("num"));
			this.mParsedExampleDataSet.setHomeScr(atts.getValue("home"));
			this.mParsedExampleDataSet.setAwayScr(atts.getValue("away"));
		}
		// getValue returns null for a missing attribute, and that null is passed to the setter as
		// is.
		if (localName.equals("ladder")) {
			ladder = true;
			}
		else if (localName.equals("team")) {
			team = true;

	    this.mParsedExampleDataSet = new ParsedDataSet();
		this.mParsedExampleDataSet.setTeam(atts.getValue("name"));
		this.mParsedExampleDataSet.setPlayed(atts.getValue("played"));
		this.mParsedExampleDataSet.setWon(atts.getValue("won"));
		this.mParsedExampleDataSet.setDrawn(atts.getValue("drawn"));
		this.mParsedExampleDataSet.setLost(atts.getValue("lost"));
		this.mParsedExampleDataSet.setFor(atts.getValue("goalsFor"));
		this.mParsedExampleDataSet.setAgainst(atts.getValue("goalsAgainst"));
		this.mParsedExampleDataSet.setDiff(atts.getValue("goalsDiff"));
		this.mParsedExampleDataSet.setPoints(atts.getValue("points"));
		}
	}

	/** Gets be called on closing tags like:
	 * </tag> */
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Games and teams go into one list in document order, so a document holding both mixes the
		// two kinds.
		if (localName.equals("results")) {
			// Set boolean flag to false,
			results = false;
			}
		else if (localName.equals("game")) {

			// add it to the list
			this.mParsedDataSetList.add(mParsedExampleDataSet);
			this.game = false;
		}

		if (localName.equals("ladder")) {
			// Set boolean flag to false,
			ladder = false;
			}
		else if (localName.equals("team")) {

			// add it to the list
			this.mParsedDataSetList.add(mParsedExampleDataSet);
			this.team = false;
		}

	}

	/** Gets be called on the following structure:
	 * <tag>characters</tag> */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
	}

}
