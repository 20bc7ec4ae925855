/*
 * Declares the operations a terminal screen buffer offers: resizing, filling and copying character
 * blocks, setting one cell, scrolling a margin region, line wrap and reading back transcript text.
 */
package fennoTec.main.pccamTr;

interface  Screen {
void resize(int mRows, int mColumns,int TermWidth,int TermHeight);
void blockSet(int sx, int sy, int w, int h, int val, int foreColor,
              int backColor);
void blockCopy(int sx, int sy, int w, int h, int dx, int dy);
void set(int column, int line, byte b, int foreColor, int backColor);
void scroll(int topMargin, int bottomMargin, int foreColor, int backColor);
void setLineWrap(int mRows);
String getTranscriptText();
};
