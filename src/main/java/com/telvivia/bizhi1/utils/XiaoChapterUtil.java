/*
 * Holds one chapter's text and a cursor, pos, for stepping through it by character, or backward by
 * line.
 */
package com.telvivia.bizhi1.utils;

import com.example.guard.F;

import java.util.Map;

public class XiaoChapterUtil {

	private String content;
	private int pos;

	public void openChapter(Map data) {

		content = F.getStr(data, "chapterContent");
		// Four spaces become two ideographic spaces, and each \n becomes \r\n, the pair getPreLine
		// stops on. pos is not reset here.
		content = content.replace("    ", "　　");
		content = content.substring(2);
		content = content.replace("\n", "\r\n");

	}
	
	public int getChapterLen()
	{
		return content.length();
	}
	
	public int getNextChar(Boolean peekNext)
	{
		// Pre-increments, so the first character read is the one after pos. Peeking restores pos.
		pos++;
		if( pos>=content.length() )return -1;
		char c = content.charAt( pos );
		if( peekNext )
			pos--;
		return c;
	}

	public char[] getPreLine() {
		if (pos <= 0)
			return null;

		String line = "";
		while (pos >= 0) {
			int c = getPreChar(false);
			if (c == -1)
				break;

			// Stops on a \r\n pair and consumes the \r too, so the returned line excludes both
			// characters.
			if (("" + (char) c).equals("\n")
					&& (("" + (char) getPreChar(true)).equals("\r"))) {
				c = getPreChar(false);
				break;
			}

			line = (char) c + line;
		}
		return line.toCharArray();

	}

	public int getPreChar(boolean peekLast) {

		pos--;
		if (pos < 0) {
			pos = 0;
			return -1;
		}
		char c = content.charAt(pos);
		if( peekLast )
		pos++;

		return c;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(long pos) {
		this.pos = (int) pos;
	}
}
