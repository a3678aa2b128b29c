package com.velnovex.nguyen.tnt;

import db.BaseStory;
import db.Post;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import util.Util;

public class Truyenngontinh extends BaseStory {

	public Truyenngontinh(OnStoryDownloadEventListener storyDownloadEventListener){
		super(storyDownloadEventListener);
	}
	public void truyenngontinh(String mainUrl, final String output, String category)
			throws IOException {

		Document mainDoc = Jsoup.connect(mainUrl).timeout(100000).get();

		/**
		 * chapter list
		 */
		Elements e = mainDoc.select("div.listchuong");
		Element  listChap;
		// Of two or more div.listchuong the second holds the chapter links, and a single one holds
		// them itself; without any, the last .entry is used.
		if(e.size()>0){
		    listChap = mainDoc.select("div.listchuong").get(e.size() > 1 ? 1 : 0);
		}
		else
		    listChap = mainDoc.select(".entry").last();

		Document doc1 = Jsoup.parse(listChap.toString());
		Elements links = doc1.select("a[href]");

		int counter = 0;
		int total = links.size();
		for (Element link : links) {
			/**
			 * chapter
			 */
			counter++;
			String title = link.text();

			Document subDoc = Jsoup.connect(link.attr("href")).timeout(100000)
					.get();
			String content = subDoc.select(".entry").first().toString();

			// keep only the paragraph part of the entry
			int pos1 = content.indexOf("<p>");
			int pos2 = content.lastIndexOf("</p>") + 4;
			// pos2 is 3 only when no "</p>" was found, so trimming happens only when both tags
			// exist.
			if (pos1 != -1 && pos2 != 3)
				content = content.substring(pos1, pos2);

			Post p = new Post();
			p.setCategory(mainUrl);
			p.setContent(content);
			p.setTitle(title);
			// Created_at carries progress as a percentage, e.g. chapter 3 of 12 gives 25.
			p.setCreated_at(String.valueOf(counter * 100 / total));
			p.setPid(Util.getCurrentTime());

			storyDownloadEventListener.storyDownloadEvent(p);
		}
		
		// A null post tells the listener every chapter was delivered.
		storyDownloadEventListener.storyDownloadEvent(null);

	}

}
