/*
 * Renders the game's screens onto a 128 by 160 canvas, the size the full-screen clip is reset to
 * after every clipped draw. paint picks a routine from the screen number, then adds soft key
 * labels and, on screens 13 to 15, a message box. The game routines branch again on other state
 * numbers held in ViewBase fields (mode, levelState, messageKind, hudMode) and draw sprites from
 * images and itemImages in a fixed back-to-front order. Sheet regions are cut out by drawClipped,
 * and bitmap text is built from 8 by 22 glyph cells laid out 15 per row. Mirrored and rotated
 * sprites go through the Nokia DirectGraphics extension.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView extends ViewBase {
    /**
     * Holds the DirectGraphics wrapper most recently fetched for a Graphics. Every use first
     * reassigns it from DirectUtils.getDirectGraphics(g), so it always wraps the Graphics of the
     * current call.
     */
    public DirectGraphics directGraphics;
    /**
     * Font.getFont(face, style, size) with face 0 (FACE_SYSTEM), style 0 plain or 1 bold, and size
     * 16 large, 0 medium or 8 small. The six constants cover each pairing of the two styles with
     * the three sizes.
     */
    public static final Font fontLargePlain = Font.getFont(0, 0, 16);
    public static final Font fontLargeBold = Font.getFont(0, 1, 16);
    public static final Font fontMediumPlain = Font.getFont(0, 0, 0);
    public static final Font fontMediumBold = Font.getFont(0, 1, 0);
    public static final Font fontSmallPlain = Font.getFont(0, 0, 8);
    public static final Font fontSmallBold = Font.getFont(0, 1, 8);

    /**
     * Stores only the midlet. menu is not set here; attachView fills it.
     */
    public GameView(Midlet m) {
        this.midlet = m;

    }

    /**
     * paint calls through menu on many screens, so this must run before the view is painted. It
     * copies the midlet's options object at the moment of the call.
     */
    public void attachView() {
        menu = midlet.options;
    }

    /**
     * Compares against the shared screen number in a fixed order. The screen < 3 test comes after
     * the checks for 3 and above, so 0, 1, 2 and any negative value all reach menu.h. A screen
     * number not listed, such as 24 or more, draws no content, although the overlay switches below
     * still run.
     */
    public void paint(Graphics g) {
        if (screen == 8) {
            menu.k(g);
        } else if (screen == 9) {
            menu.k(g);
        } else if (screen == 10) {
            menu.b(g);
        } else if (screen == 11) {
            menu.b(g);
        } else if (screen == 12) {
            menu.r(g);
        } else if (screen == 13) {
            paintState(g);
        } else if (screen == 14) {
            paintState(g);
        } else if (screen == 15) {
            paintLevel(g);
        } else if (screen == 16) {
            paintHud(g);
        } else if (screen == 17) {
            paintMessageA(g);
        } else if (screen == 18) {
            paintMessageB(g);
        } else if (screen == 19) {
            paintMessageC(g);
        } else if (screen == 23) {
            menu.i(g);
        } else if (screen == 3) {
            menu.d(g);
        } else if (screen < 3) {
            menu.h(g);
        } else if (screen == 4) {
            menu.j(g);
        } else if (screen == 5) {
            menu.a(g);
        } else if (screen == 6) {
            menu.e(g);
        } else if (screen == 7) {
            paintBlank(g);
        } else if (screen == 21) {
            menu.p(g);
        } else if (screen == 20) {
            menu.l(g);
        } else if (screen == 22) {
            menu.f(g);
        }
        // Drawn after the screen content so the soft key labels sit on top. They appear only on
        // the listed screens, and only while hudVisible is zero.
        switch (screen) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
                // hudVisible must be exactly zero. Any other value hides both labels even on the
                // listed screens.
                if (hudVisible == 0)
                    paintSoftKeys(g);
                break;
            default:
                break;
        }
        // The message box for screens 13 to 15 is painted last, so it lies over whatever
        // paintState or paintLevel drew.
        switch (screen) {
            case 13:
            case 14:
            case 15:
                paintStatusText(g);
                break;
            default:
                break;
        }

    }

    /**
     * counterA and counterB are text ids for drawBitmapText, and zero means no label. Anchor 36
     * (BOTTOM|LEFT) at y 163 puts the left label's top at 163 - 22 = 141. Anchor 40 (BOTTOM|RIGHT)
     * at x 125 moves the right label left by 8 pixels per glyph, so a 5-glyph label starts at x
     * 85.
     */
    private void paintSoftKeys(Graphics g) {
        if (counterA != 0) {
            drawBitmapText(counterA, 3, 163, 36, 8, g);
        }
        if (counterB != 0) {
            drawBitmapText(counterB, 125, 163, 40, 8, g);
        }

    }

    public void paintBlank(Graphics g) {

    }

    /**
     * Each mode number picks a stack of layers drawn back to front. Background comes first, then
     * status, card and cursor, and modes 6 and 7 add the selector and slider on top. Modes not
     * listed, such as 8, draw nothing.
     */
    public void paintState(Graphics g) {
        switch (this.mode) {
            case 1:
                menu.m(g);
                paintHeader(g);
                break;
            case 2:
                menu.m(g);
                paintHeader(g);
                break;
            case 3:
            case 4:
            case 5:
                paintBackground(g);
                paintStatus(g);
                paintCard(g);
                paintCursor(g);
                break;
            case 6:
                paintBackground(g);
                paintStatus(g);
                paintCard(g);
                paintCursor(g);
                paintSelector(g);
                break;
            case 7:
                paintBackground(g);
                paintStatus(g);
                paintCard(g);
                paintCursor(g);
                paintSelector(g);
                paintSlider(g);
                break;
            case 9:
            case 10:
                paintBackground(g);
                paintStatus(g);
                paintSlider(g);
                paintCard(g);
                paintPanel(g);
                // In modes 9 and 10 the buttons appear only while flagC is set, and they then sit
                // above the panel. Mode 11 always draws them, but underneath the card and panel.
                if (flagC)
                    paintButtons(g);
                break;
            case 11:
                paintBackground(g);
                paintStatus(g);
                paintSlider(g);
                paintButtons(g);
                paintCard(g);
                paintPanel(g);
                break;
            case 14:
                paintBackground(g);
                paintStatus(g);
                paintButtons(g);
                paintCard(g);
                paintPanel(g);
                break;
            case 12:
                paintBackground(g);
                paintButtons(g);
                paintCard(g);
                paintPanel(g);
                break;
            case 13:
                paintBackground(g);
                paintButtons(g);
                paintCard(g);
                paintPanel(g);
                break;
            case 15:
                paintBackground(g);
                // Only kind 2 with sub 1 swaps the two-button pair for the directional variant.
                // Every other combination uses paintButtons.
                if (kind == 2 && sub == 1) {
                    paintDirectional(g);
                } else {
                    paintButtons(g);
                }
                paintCard(g);
                paintPanel(g);
                break;
            case 16:
                paintTitle(g);
                if (kind == 2 && sub == 1) {
                    paintDirectional(g);
                } else {
                    paintButtons(g);
                }
                break;
            case 17:
                paintInfo(g);
                paintButtons(g);
                break;
            case 18:
                paintSplash(g);
                paintButtons(g);
                break;
            case 19:
                paintBackground(g);
                paintButtons(g);
                paintCard(g);
                paintPanel(g);
                break;
            case 20:
                paintTitle(g);
                break;
            case 21:
                paintTitle(g);
                break;
            case 22:
            case 23:
                paintTitle(g);
                break;
            case 24:
                paintTitle(g);
                break;
            case 25:
                paintBackground(g);
                paintCard(g);
                paintCursor(g);
                break;
        }
    }

    /**
     * Centres a line around x 64, the middle of the 128-pixel width. The offsets use
     * texts[38].length(), a character count, not a pixel width, so bitmap text id 38 starts at 64
     * - len/2 - 20 and the "..." glyphs start 30 pixels right of centre plus len/2. For len 10
     * these are x 39 and x 99. The colour and font set here affect only system-font drawing, such
     * as a space glyph.
     */
    public void paintHeader(Graphics g) {
        g.setColor(0);
        g.setFont(fontLargeBold);
        drawBitmapText(38, 64 - texts[38].length() / 2 - 20, 80, 20, 8, g);
        drawGlyphString("...", 64 + texts[38].length() / 2 + 30, 80, 20, 8, g);

        // Draws repeatCount copies of images[3] side by side on row y 100. They start 40 pixels
        // left of the centred position and are spaced by the image's width. Zero or a negative
        // count draws none.
        for (int i = 0; i < repeatCount; i++) {
            g.drawImage(images[3], 64 - texts[38].length() / 2
                    - 40 + i * images[3].getWidth(), 100, 20);
        }

    }

    /**
     * Clears the whole screen to a flat colour before the fixed header images, so nothing from the
     * previous frame shows through.
     */
    public void paintBackground(Graphics g) {
        g.setColor(15316572);
        g.fillRect(0, 0, 128, 160);
        g.drawImage(images[38], 0, 0, 20);
        g.drawImage(images[73], 0, 17, 20);

        // For frameIndex below 4 the clip width is the gap between two neighbouring frameEdges
        // entries. From 4 on, the next entry itself is used as the width. Both branches read
        // frameEdges[frameIndex + 1], so that array needs frameIndex + 2 entries.
        if (frameIndex < 4) {
            drawClipped(g, 56 + frameOffsets[frameIndex], 23, images[43],
                    frameEdges[frameIndex], 0, frameEdges[frameIndex + 1]
                            - frameEdges[frameIndex], 20);
        } else {
            drawClipped(g, 56 + frameOffsets[frameIndex], 23, images[43],
                    frameEdges[frameIndex], 0, frameEdges[frameIndex + 1], 20);
        }

        g.drawImage(images[50], 56, 128 - images[50].getHeight() / 2, 20);
        // Frames in images[71] are 18 pixels wide and 8 high, picked by sliderStep. For sliderStep
        // 2 the sheet is shifted left by 36 pixels.
        drawClipped(g, sliderX, sliderY, images[71], sliderStep * 18, 0, 18, 8);

        this.paintSideBar(g);
    }

    public void paintSideBar(Graphics g) {
        g.drawImage(images[39], sideBarX, 0, 20);
    }

    /**
     * The second marker is drawn 100 pixels below the first at the same x.
     */
    public void paintMarkers(Graphics g) {
        g.drawImage(images[48], markerX, markerY, 20);
        g.drawImage(images[49], markerX, markerY + 100, 20);
    }

    public void paintCursor(Graphics g) {
        g.drawImage(images[47], cursorX, cursorY, 20);
    }

    /**
     * Every lookup goes through selectorIndexes[selectorPos], which picks an entry in the selector
     * tables. Below 4 the width is the distance to the next start offset. From 4 on, the start
     * offset itself is used as the width. The clip height is fixed at 18 pixels.
     */
    public void paintSelector(Graphics g) {
        int clipWidth = 0;
        int clipHeight = 18;

        if (selectorIndexes[selectorPos] < 4) {
            clipWidth = selectorStarts[1 + selectorIndexes[selectorPos]]
                    - selectorStarts[selectorIndexes[selectorPos]];
        } else {
            clipWidth = selectorStarts[selectorIndexes[selectorPos]];
        }
        drawClipped(g, 3 + selectorBase[selectorIndexes[selectorPos]], 130,
                images[40], selectorStarts[selectorIndexes[selectorPos]], 0,
                clipWidth, clipHeight);

    }

    /**
     * Builds a pair of gauges from images[41], placed side by side with a 10-pixel piece of
     * images[46] between them (overlapping by one pixel). Under each gauge, a 4-pixel column at
     * sheet x sliderValue * 4 from images[42] is shown; for sliderValue 3 that is sheet x 12. A
     * frame at y 128 spans both gauges.
     */
    public void paintSlider(Graphics g) {
        g.drawImage(images[41], 98, 140, 20);
        drawClipped(g, 98, 140 + images[41].getHeight(), images[42], sliderValue << 2, 0,
                4, images[42].getHeight());
        drawClipped(g, 98 + images[41].getWidth() - 1, 140
                + images[41].getHeight() - images[46].getHeight(),
                images[46], 10, 0, 10, images[46].getHeight());
        g.drawImage(images[41], 98 + images[41].getWidth() + 10 - 1, 140, 20);
        drawClipped(g,
                98 + images[41].getWidth() + 10 - 1,
                140 + images[41].getHeight(), images[42], sliderValue << 2,
                0, 4, images[42].getHeight());
        g.setColor(9896964);
        g.drawRect(98, 128, images[41].getWidth() * 2 + 10 - 2, 6);
        // The bar's width is sliderWidth - 5, so a sliderWidth of 5 or less gives a width of zero
        // or less, and MIDP fillRect then draws nothing.
        g.fillRect(100, 130, sliderWidth - 5, 2);
    }

    /**
     * altMode picks between two parallel sets of offset, source and width tables, each indexed by
     * panelIndex. The plain set cuts 46-pixel-high frames from images[36]; the alternate set cuts
     * 72-pixel-high frames from images[37].
     */
    public void paintPanel(Graphics g) {
        if (!altMode)
            drawClipped(g, panelX + panelOffX[panelIndex], panelY
                            + panelOffY[panelIndex], images[36],
                    panelSrcX[panelIndex], 0, panelWidths[panelIndex], 46);
        else {
            drawClipped(g, panelX + panelOffX2[panelIndex], panelY
                            + panelOffY2[panelIndex], images[37],
                    panelSrcX2[panelIndex], 0, panelWidths2[panelIndex], 72);
        }
    }

    /**
     * The sheet is chosen by cardImageIdx and the frame by cardIndex. The width comes from
     * cardWidth, not from a per-frame table, and the height is fixed at 51.
     */
    public void paintCard(Graphics g) {
        drawClipped(g, 48 + cardOffX[cardIndex], 16 + cardOffY[cardIndex],
                images[cardImageIdx], cardSrc[cardIndex], 0, cardWidth, 51);
    }

    public void paintButtons(Graphics g) {
        g.drawImage(images[45], button1X, button1Y, 20);
        g.drawImage(images[44], button2X, button2Y, 20);
        g.setFont(fontSmallPlain);
        g.setColor(0);

    }

    /**
     * The first button is always the full images[45]. The second is the full images[44] while
     * buttonState is negative. For buttonState 0 to 2 it is instead a 10 by 10 cell of images[46]
     * at sheet x buttonState * 10, so 2 selects x 20. Any value from 3 up leaves the second button
     * undrawn.
     */
    public void paintDirectional(Graphics g) {
        g.drawImage(images[45], button1X, button1Y, 20);
        if (buttonState < 0)
            g.drawImage(images[44], button2X, button2Y, 20);
        else if (buttonState >= 0 && buttonState < 3) {
            drawClipped(g, button2X, button2Y, images[46], buttonState * 10, 0, 10, 10);
        }
    }

    /**
     * Layers are drawn in this order, so later images cover earlier ones. Rows 0 to 6 of xs and ys
     * give each layer's position for the current titleIndex. The 21 by 26 animation frame in
     * images[52] is picked by titleFrame, so frame 3 starts at sheet x 63.
     */
    public void paintTitle(Graphics g) {
        menu.a(g, 0xffffff);
        g.drawImage(images[0], 0, 0, 20);
        g.drawImage(images[5], 112, 5, 20);

        drawClipped(g, titleX[titleIndex], titleY[titleIndex], images[52],
                titleFrame * 21, 0, 21, 26);

        // Modes 22 and 23 leave out images[61]. Every other mode that reaches here draws it at y
        // 93.
        if (this.mode != 22 && this.mode != 23) {
            g.drawImage(images[61], 0, 93, 20);
        }
        g.drawImage(images[53], xs[0][titleIndex],
                ys[0][titleIndex], 20);

        // At titleIndex 6 two layers are drawn turned by 270 and 90 degrees through
        // DirectGraphics. The positions still come from the same xs and ys rows.
        if (titleIndex == 6) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawImage(images[54], xs[1][titleIndex],
                    ys[1][titleIndex], 20, DirectGraphics.ROTATE_270);
            directGraphics.drawImage(images[55], xs[2][titleIndex],
                    ys[2][titleIndex], 20, DirectGraphics.ROTATE_90);
        } else {
            g.drawImage(images[54], xs[1][titleIndex],
                    ys[1][titleIndex], 20);
            g.drawImage(images[55], xs[2][titleIndex],
                    ys[2][titleIndex], 20);
        }

        // The optional mark goes in before images[56], images[57] and images[59], so those cover
        // it where they overlap. The badge goes in before images[58].
        if (this.showExtra) {
            paintMark(g);
        }
        g.drawImage(images[56], xs[3][titleIndex],
                ys[3][titleIndex], 20);
        g.drawImage(images[57], xs[4][titleIndex],
                ys[4][titleIndex], 20);
        g.drawImage(images[59], xs[6][titleIndex],
                ys[6][titleIndex], 20);
        if (this.showBadge)
            paintBadge(g);

        g.drawImage(images[58], xs[5][titleIndex],
                ys[5][titleIndex], 20);

    }

    public void paintBadge(Graphics g) {
        g.drawImage(images[51], 62, 13, 20);
    }

    public void paintMark(Graphics g) {
        // Follows paintTitle's rule: at titleIndex 6 the mark is drawn turned by 90 degrees, and
        // at any other index it is drawn as is.
        if (titleIndex == 6) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawImage(images[60], markX[titleIndex],
                    markY[titleIndex], 20, DirectGraphics.ROTATE_90);
        } else {
            g.drawImage(images[60], markX[titleIndex], markY[titleIndex], 20);
        }

    }

    public void paintInfo(Graphics g) {
        menu.a(g, 3591887);
        paintTopRow(g);

    }

    /**
     * Draws the 128 by 82 band that starts at row 53 of images[38] at y 0, 82 and 164, which
     * repeats it down the screen.
     */
    public void paintSplash(Graphics g) {
        drawClipped(g, 0, 0, images[38], 0, 53, 128, 82);
        drawClipped(g, 0, 82, images[38], 0, 53, 128, 82);
        drawClipped(g, 0, 164, images[38], 0, 53, 128, 82);
        g.drawImage(images[5], 112, 5, 20);
        // Both coordinates come from image sizes. x is half the width of images[69]; y is 10 plus
        // the height of images[4] plus half the height of images[69].
        g.drawImage(images[70],
                images[69].getWidth() / 2, 10 + images[4].getHeight()
                        + images[69].getHeight() / 2, 20);
        g.drawImage(images[69], 0, images[69].getHeight() / 2, 20);

    }

    /**
     * Anchor 24 (TOP|RIGHT) at x 128 makes the count text, such as "3/10", end at the right screen
     * edge. The 10 by 10 icon at x 54 is followed by " : " and the points, left-anchored at x 64
     * just after the icon.
     */
    public void paintStatus(Graphics g) {
        g.setColor(0);
        g.setFont(fontSmallBold);
        g.drawString(new StringBuffer().append("")
                .append(this.currentCount).append("/").append(this.maxCount)
                .toString(), 128, 0, 24);
        drawClipped(g, 54, 0, images[46], 0, 0, 10, 10);
        g.drawString(new StringBuffer().append(" : ").append(this.points)
                .toString(), 64, 0, 20);
    }

    public void paintHud(Graphics g) {
        menu.m(g);
        g.setColor(0xff0000);

        this.paintMarkers(g);
        this.paintScoreTable(g);

    }

    /**
     * hudMode 14, or 15 with hudSub 1, uses label ids 50, 53 and 54. hudMode 13, or 15 with hudSub
     * 2, uses 51, 52 and 55. Any other combination skips these three rows but still draws the last
     * two. Rows are 22 pixels apart, one glyph cell, from y 44 to y 132.
     */
    public void paintScoreTable(Graphics g) {
        if( hudMode == 14 || (hudMode == 15 && hudSub == 1 ) ){
            this.drawBitmapText( 50 , 16 , 44 , 20 , 8 , g );
            this.drawGlyphString( ":" , 90 , 44 , 20 , 8 , g );
            // A bestValue of 9999 is shown as "  xxx" in both rows that use it. Otherwise the
            // second row shows one more than the first, so bestValue 12 prints "  12" and "  13".
            if( this.bestValue == 9999 )
                this.drawGlyphString( "  xxx" , 92 , 44 , 20 , 8 , g );
            else
                this.drawGlyphString( "  " + this.bestValue , 92 , 44 , 20 , 8 , g );

            this.drawBitmapText( 53 , 16 , 66 , 20 , 8 , g );
            this.drawGlyphString( ":" , 90 , 66 , 20 , 8 , g );
            if( this.bestValue == 9999 )
                this.drawGlyphString( "  xxx" , 92 , 66 , 20 , 8 , g );
            else
                this.drawGlyphString( "  " + (this.bestValue+1) , 92 , 66 , 20 , 8 , g );

            this.drawBitmapText( 54 , 16 , 88 , 20 , 8 , g );
            this.drawGlyphString( ":" , 90 , 88 , 20 , 8 , g );
            this.drawGlyphString( "  " + this.currentCount , 92 , 88 , 20 , 8 , g );
        }
        else if( hudMode == 13 || (hudMode == 15 && hudSub == 2 ) ){
            this.drawBitmapText( 51 , 16 , 44 , 20 , 8 , g );
            this.drawGlyphString( ":" , 90 , 44 , 20 , 8 , g );
            if( this.bestValue == 9999 )
                this.drawGlyphString( "  xxx" , 92 , 44 , 20 , 8 , g );
            else
                this.drawGlyphString( "  " + this.bestValue , 92 , 44 , 20 , 8 , g );

            this.drawBitmapText( 52 , 16 , 66 , 20 , 8 , g );
            this.drawGlyphString( ":" , 90 , 66 , 20 , 8 , g );
            if( this.bestValue == 9999 )
                this.drawGlyphString( "  xxx" , 92 , 66 , 20 , 8 , g );
            else
                this.drawGlyphString( "  " + (this.bestValue+1) , 92 , 66 , 20 , 8 , g );

            this.drawBitmapText( 55 , 16 , 88 , 20 , 8 , g );
            this.drawGlyphString( ":" , 90 , 88 , 20 , 8 , g );
            this.drawGlyphString( "  " + this.currentCount , 92 , 88 , 20 , 8 , g );
        }
        this.drawBitmapText( 56 , 16 , 110 , 20 , 8 , g );
        this.drawGlyphString( ":" , 90 , 110 , 20 , 8 , g );
        this.drawGlyphString( "  " + this.maxCount , 92 , 110 , 20 , 8 , g );

        this.drawBitmapText( 57 , 16 , 132 , 20 , 8 , g );
        this.drawGlyphString( ":" , 90 , 132 , 20 , 8 , g );
        this.drawGlyphString( "  " + this.points , 92 , 132 , 20 , 8 , g );


    }

    /**
     * Anchor 17 (TOP|HCENTER) centres each piece on x 64. The second image is placed directly
     * under the first using the first image's height.
     */
    public void paintMessageA(Graphics g) {
        this.menu.m(g);
        g.drawImage(images[64], 64, 70, 17);
        g.drawImage(images[65], 64, 70 +
                        images[64].getHeight(), 17);
        drawBitmapText(86, 68, 116, 17, 8, g);
    }

    public void paintMessageB(Graphics g) {
        this.menu.m(g);
        g.drawImage(images[66], 64, 70, 17);
        g.drawImage(images[67], 64, 70 +
                        images[66].getHeight(), 17);
        drawBitmapText(87, 69, 116, 17, 8, g);
    }

    public void paintMessageC(Graphics g) {
        this.menu.m(g);
        g.drawImage(images[68], 64, 70, 17);
        drawBitmapText(87, 69, 116, 17, 8, g);
    }

    /**
     * State 7, and any state not listed, falls to the default and draws nothing; the position of
     * default among the cases does not change this. From state 3 on, only items whose itemKind is
     * -1 are drawn. Units always come after items so they appear on top.
     */
    public void paintLevel(Graphics g) {
        switch (this.levelState) {
            case 0:
                this.paintTopRow(g);
                this.paintTimer(g);
                break;
            case 1:
                this.paintTopRow(g);
                this.paintTimer(g);
                this.paintTextOverlay(g);
                break;
            case 2:
                this.paintTopRow(g);
                this.paintTimer(g);
                for (int i = 0; i < this.itemCount; i++) {
                    paintItem(g, i);
                }
                for (int i = 0; i < this.unitCount; i++) {
                    paintUnit(g, i);
                }
                break;
            case 3:
            case 4:
                this.paintTopRow(g);
                this.paintTimer(g);
                for (int i = 0; i < this.itemCount; i++) {
                    if (itemKind[i] == -1) {
                        paintItem(g, i);
                    }
                }
                for (int i = 0; i < this.unitCount; i++) {
                    paintUnit(g, i);
                }
                break;
            case 5:
                this.paintTopRow(g);
                paintTimer(g);
                for (int i = 0; i < this.itemCount; i++) {
                    if (itemKind[i] == -1) {
                        paintItem(g, i);
                    }
                }
                for (int i = 0; i < this.unitCount; i++) {
                    paintUnit(g, i);
                }
                paintBottomIcon(g);
                break;
            case 6:
                this.paintTopRow(g);
                for (int i = 0; i < this.itemCount; i++) {
                    if (itemKind[i] == -1) {
                        paintItem(g, i);
                    }
                }
                for (int i = 0; i < this.unitCount; i++) {
                    // In state 6 the unit at selectedUnit is drawn with its alternate sprite set
                    // in place of the normal one.
                    if (i == this.selectedUnit) {
                        paintUnitAlt(g, this.selectedUnit);
                    } else {
                        paintUnit(g, i);
                    }
                }
                break;
            default:
                break;
            case 8:
                this.paintTopRow(g);
                paintBottomIcon(g);
                for (int i = 0; i < this.itemCount; i++) {
                    if (itemKind[i] == -1) {
                        paintItem(g, i);
                    }
                }
                for (int i = 0; i < this.unitCount; i++) {
                    paintUnit(g, i);
                }
                break;
            case 9:
                this.paintTopRow(g);
                paintBottomIcon(g);
                for (int i = 0; i < this.itemCount; i++) {
                    if (itemKind[i] == -1) {
                        paintItem(g, i);
                    }
                }
                // Puts the images[47] cursor over item extraValue, after the items but before the
                // units. extraValue has to be a valid item index because paintItemIcon reads every
                // item table with it.
                paintItemIcon(g, extraValue);
                for (int i = 0; i < this.unitCount; i++) {
                    paintUnit(g, i);
                }
                break;
            case 10:
            case 11:
                this.paintTopRow(g);
                for (int i = 0; i < this.itemCount; i++) {
                    if (itemKind[i] == -1) {
                        paintItem(g, i);
                    }
                }
                for (int i = 0; i < this.unitCount; i++) {
                    paintUnit(g, i);
                }
                paintBottomIcon(g);
                break;
            case 12:
            case 13:
                menu.m(g);
                paintCenterIcon(g);
                break;
        }
    }

    /**
     * Loop bound 5 + 1 inclusive gives 7 tiles at x 0, 22, ..., 132 along the top row.
     */
    public void paintTopRow(Graphics g) {
        for (int i = 0; i <= 5 + 1; i++) {
            g.drawImage(images[62], i * 22, 0, 20);
        }
    }

    /**
     * Drawn at the second button's position. slotIndexes[slotIndex] picks the entry in slotOffX
     * and slotSrc; the width is slotWidth and the height is 7.
     */
    public void paintTimer(Graphics g) {
        drawClipped(g, button2X + slotOffX[slotIndexes[slotIndex]],
                button2Y, images[63], slotSrc[slotIndexes[slotIndex]], 0, slotWidth, 7);
    }

    /**
     * Same layout arithmetic as paintHeader, but uses the system font set here in place of the
     * glyph sheet.
     */
    public void paintTextOverlay(Graphics g) {
        g.setColor(0);
        g.setFont(fontSmallBold);
        drawStringById(38, 64 - texts[38].length() / 2 - 20, 80, 20, g);
        drawPlainString("...", 64 + texts[38].length() / 2 + 30, 80, 20, g);
    }

    /**
     * Items of types 0 and 1 share itemImages[0]. Type 1 is mirrored with FLIP_HORIZONTAL and its
     * table offset is subtracted from x instead of added. Types 2 and 3 use itemImages[1] and [2]
     * with their own offset and source tables. Each cut is itemWidth[i] wide and 17 high. Any
     * other type draws nothing.
     */
    public void paintItem(Graphics g, int i) {
        if (itemType[i] == 0) {
            this.drawClipped(g, itemX[i] + typeOffA[itemSubA[i]], itemY[i],
                    itemImages[0], typeSrcA[itemSubA[i]], 0, itemWidth[i], 17);
        } else if (itemType[i] == 1) {
            this.drawClippedDirect(g, itemX[i] - typeOffB[itemSubB[i]], itemY[i],
                    itemImages[0], typeSrcB[itemSubB[i]], 0, itemWidth[i], 17,
                    DirectGraphics.FLIP_HORIZONTAL
            );
        } else if (itemType[i] == 2) {
            this.drawClipped(g, itemX[i] + typeOffC[itemSubC[i]], itemY[i],
                    itemImages[1], typeSrcC[itemSubC[i]], 0, itemWidth[i], 17);
        } else if (itemType[i] == 3) {
            this.drawClipped(g, itemX[i] + typeOffD[itemSubD[i]], itemY[i],
                    itemImages[2], typeSrcD[itemSubD[i]], 0, itemWidth[i], 17);
        }

    }

    /**
     * Uses the same per-type x offsets as paintItem, including the subtraction for type 1, so the
     * icon lines up with the item's visible frame.
     */
    public void paintItemIcon(Graphics g, int i) {
        if (itemType[i] == 0) {
            g.drawImage(images[47], itemX[i] + typeOffA[itemSubA[i]], itemY[i], 20);
        } else if (itemType[i] == 1) {
            g.drawImage(images[47], itemX[i] - typeOffB[itemSubB[i]], itemY[i], 20);
        } else if (itemType[i] == 2) {
            g.drawImage(images[47], itemX[i] + typeOffC[itemSubC[i]], itemY[i], 20);
        } else if (itemType[i] == 3) {
            g.drawImage(images[47], itemX[i] + typeOffD[itemSubD[i]], itemY[i], 20);
        }

    }

    /**
     * Type 1 is type 0's sprite mirrored. Types 2 and 3 have their own images, and any other type
     * draws nothing.
     */
    private void paintUnit(Graphics g, int idx) {
        if (unitType[idx] == 0) {
            g.drawImage(itemImages[4], unitX[idx], unitY[idx], 20);
        } else if (unitType[idx] == 1) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawImage(itemImages[4], unitX[idx], unitY[idx], 20,
                    DirectGraphics.FLIP_HORIZONTAL
            );
        } else if (unitType[idx] == 2) {
            g.drawImage(itemImages[5], unitX[idx], unitY[idx], 20);
        } else if (unitType[idx] == 3) {
            g.drawImage(itemImages[6], unitX[idx], unitY[idx], 20);
        }

    }

    /**
     * Reverses paintUnit's mirroring: type 0 gets the flipped itemImages[7] and type 1 the plain
     * one. Type 2 maps to itemImages[9] and type 3 to itemImages[8].
     */
    public void paintUnitAlt(Graphics g, int idx) {
        if (unitType[idx] == 0) {
            directGraphics = DirectUtils.getDirectGraphics(g);
            directGraphics.drawImage(itemImages[7], unitX[idx], unitY[idx], 20, DirectGraphics.FLIP_HORIZONTAL);
        } else if (unitType[idx] == 1) {
            g.drawImage(itemImages[7], unitX[idx], unitY[idx], 20);
        } else if (unitType[idx] == 2) {
            g.drawImage(itemImages[9], unitX[idx], unitY[idx], 20);
        } else if (unitType[idx] == 3) {
            g.drawImage(itemImages[8], unitX[idx], unitY[idx], 20);
        }

    }

    public void paintCenterIcon(Graphics g) {
        // Anchor 3 (HCENTER|VCENTER) at (64, 80) centres the icon on the 128 by 160 screen.
        g.drawImage(itemImages[3], 64, 80, 3);
    }

    public void paintBottomIcon(Graphics g) {
        g.drawImage(itemImages[10], 10, 142, 20);
    }

    /**
     * For any non-zero messageKind a box is built at messageY: a top piece, a middle piece at +16
     * and +29, and a bottom piece at +42, all centred on x 64. Text lines then sit at messageY +
     * 14 with about 12 pixels between lines. Kinds not listed below still get the box but no text.
     */
    public void paintStatusText(Graphics g) {
        if (this.messageKind != 0) {
            g.drawImage(images[11], 64, this.messageY, 17);
            g.drawImage(images[12], 64, this.messageY + 16, 17);
            g.drawImage(images[12], 64, this.messageY + 16 + 13, 17);
            g.drawImage(images[13], 64, this.messageY + 16 + 26, 17);
        }
        g.setColor(6049586);
        // The bold small font is the default for drawStringById lines. Kinds 1 and 2 switch to the
        // plain small font before drawing.
        g.setFont(fontSmallBold);

        switch (this.messageKind) {
            case 1:
                g.setFont(fontSmallPlain);

                this.drawPlainString(texts[91], 66, this.messageY + 14 - 1, 17, g);
                this.drawPlainString(new StringBuffer().append(texts[93])
                        .append(" ").append(texts[45]).toString(), 64,
                        this.messageY + 14 + 12 - 2, 17, g);

                this.drawPlainString(texts[46], 64, this.messageY + 14 + 12 + 12 - 1, 17, g);
                g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                break;
            case 2:
                g.setFont(fontSmallPlain);

                this.drawPlainString(texts[91], 66, this.messageY + 14, 17, g);
                this.drawPlainString(new StringBuffer().append(texts[93])
                        .append(" ").append(texts[45]).toString(), 64,
                        this.messageY + 14 + 12 - 1, 17, g);

                this.drawPlainString(texts[47], 64, this.messageY + 14 + 12 + 12 - 2, 17, g);
                g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                break;
            case 5:
                this.drawStringById(58, 64, this.messageY + 14, 17, g);
                this.drawStringById(59, 64, this.messageY + 14 + 12, 17, g);
                g.drawImage(images[72], 7, this.messageY + 6 - 50, 20);
                break;
            case 6:
                this.drawStringById(60, 64, this.messageY + 14, 17, g);
                g.drawImage(images[72], 7, this.messageY + 6 - 50, 20);
                break;
            case 7:
                this.drawStringById(61, 64, this.messageY + 14, 17, g);
                g.drawImage(images[72], 7, this.messageY + 6 - 50, 20);
                break;
            case 8:
                this.drawStringById(62, 64, this.messageY + 14, 17, g);
                g.drawImage(images[72], 7, this.messageY + 6 - 50, 20);
                break;
            case 9:
                // Kind 9 depends on the screen: 14 draws two ids, 13 draws one text plus the side
                // image, and screen 15 draws nothing beyond the box.
                if (screen == 14) {
                    this.drawStringById(73, 64, this.messageY + 14, 17, g);
                    this.drawStringById(76, 64, this.messageY + 14 + 12 + 3, 17, g);
                } else if (screen == 13) {
                    this.drawPlainString(texts[90], 66, this.messageY + 14, 17, g);
                    g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                }
                break;
            case 10:
                this.drawStringById(63, 64, this.messageY + 14, 17, g);
                this.drawStringById(64, 64, this.messageY + 14 + 12, 17, g);
                g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                break;
            case 11:
                this.drawStringById(80, 64, this.messageY + 14, 17, g);
                this.drawPlainString(new StringBuffer().append("1 ")
                        .append(texts[81]).append(" ").append(texts[83])
                        .toString(), 64, this.messageY + 14 + 12, 17, g);
                break;
            case 12:
                // Kinds 12 to 14 show the same count line on screen 13, or on 15 with hudSub 2. On
                // screen 14, or on 15 with hudSub 1, kinds 12 and 13 add a line above it and the
                // side image; kind 14 adds only the side image.
                if (screen == 13 || (screen == 15 && hudSub == 2)) {
                    this.drawPlainString(new StringBuffer().append("6 ")
                            .append(texts[82]).toString(), 64,
                            this.messageY + 14, 17, g);
                } else if (screen == 14 || (screen == 15 && hudSub == 1)) {
                    this.drawPlainString(texts[92], 66, this.messageY + 14, 17, g);
                    this.drawPlainString(new StringBuffer().append("6 ")
                            .append(texts[82]).toString(), 64,
                            this.messageY + 14 + 12, 17, g);
                    g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                }
                break;
            case 13:
                if (screen == 13 || (screen == 15 && hudSub == 2)) {
                    this.drawPlainString(new StringBuffer().append("4 ")
                            .append(texts[82]).toString(), 64,
                            this.messageY + 14, 17, g);
                } else if (screen == 14 || (screen == 15 && hudSub == 1)) {
                    this.drawPlainString(texts[89], 64, this.messageY + 14, 17, g);
                    this.drawPlainString(new StringBuffer().append("4 ")
                            .append(texts[82]).toString(), 64,
                            this.messageY + 14 + 12, 17, g);
                    g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                }

                break;
            case 14:
                if (screen == 13 || (screen == 15 && hudSub == 2)) {
                    this.drawPlainString(new StringBuffer().append("2 ")
                            .append(texts[82]).toString(), 64,
                            this.messageY + 14, 17, g);
                } else if (screen == 14 || (screen == 15 && hudSub == 1)) {
                    this.drawPlainString(new StringBuffer().append("2 ")
                            .append(texts[82]).toString(), 64,
                            this.messageY + 14, 17, g);
                    g.drawImage(images[74], 7, this.messageY + 6 - 45, 20);
                }
                break;
            case 15:
                this.drawStringById(65, 64, this.messageY + 14, 17, g);
                // The second line depends on the number of units: id 66 when unitCount is exactly
                // 1, and id 67 for any other count, including 0.
                if (unitCount == 1) {
                    this.drawStringById(66, 64, this.messageY + 14 + 12, 17, g);
                } else {
                    this.drawStringById(67, 64, this.messageY + 14 + 12, 17, g);
                }
                break;
            case 16:
                this.drawStringById(68, 64, this.messageY + 14, 17, g);
                this.drawStringById(69, 64, this.messageY + 14 + 12, 17, g);
                break;
            case 17:
                this.drawStringById(70, 64, this.messageY + 14, 17, g);
                break;
            case 18:
                this.drawStringById(71, 64, this.messageY + 14, 17, g);
                this.drawStringById(72, 64, this.messageY + 14 + 12, 17, g);
                break;

            case 19:
                this.drawStringById(74, 64, this.messageY + 14, 17, g);
                this.drawStringById(76, 64, this.messageY + 14 + 12, 17, g);
                break;
            case 20:
                this.drawStringById(75, 64, this.messageY + 14, 17, g);
                this.drawStringById(76, 64, this.messageY + 14 + 12, 17, g);
                break;
            case 21:
                this.drawStringById(77, 64, this.messageY + 14, 17, g);
                this.drawStringById(78, 64, this.messageY + 14 + 12, 17, g);
                break;
            case 22:
                this.drawStringById(78, 64, this.messageY + 14, 17, g);
                this.drawStringById(79, 64, this.messageY + 14 + 12, 17, g);
                break;
            case 23:
                this.drawStringById(84, 64, this.messageY + 14, 17, g);

                // Switches the colour only for this kind, then repeats paintStatus's count, icon
                // and points layout on the row 31 pixels below messageY. The count is centred on x
                // 104, and the points start just right of the icon at x 34.
                g.setColor(0xff0000);
                g.drawString(new StringBuffer().append("")
                        .append(this.currentCount).append("/").append(this.maxCount)
                        .toString(), 104, this.messageY + 14 + 12 + 5, 17);
                drawClipped(g, 24, this.messageY + 14 + 12 + 5,
                        images[46], 0, 0, 10, 10);
                g.drawString(new StringBuffer().append(" : ").append(this.points)
                        .toString(), 34, this.messageY + 14 + 12 + 5, 20);
                break;
            case 24:
                this.drawStringById(85, 64, this.messageY + 14, 17, g);
                break;
            default:
                break;

        }
    }

    /**
     * Draws the region (sx, sy, width, height) of an image at (x, y) through a clip.
     */
    public void drawClipped(Graphics g, int x, int y, Image image, int sx, int sy, int width, int height) {
        // Clips to the destination rectangle and draws the whole image shifted by (sx, sy), so
        // only that region shows. For example, sx 36 with width 18 shows sheet columns 36 to 53 at
        // x. The clip is then reset to the full 128 by 160 screen, so any clip the caller had set
        // is lost.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - sx, y - sy, 20);
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Like drawClipped, but draws through DirectGraphics with the given manipulation.
     */
    public void drawClippedDirect(Graphics g, int x, int y, Image image, int sx, int sy, int width, int height, int variant) {
        g.setClip(x, y, width, height);
        // The wrapper is fetched after setClip on the same Graphics, and the manipulation, such as
        // FLIP_HORIZONTAL, is applied to the whole shifted image inside that clip.
        directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.drawImage(image, x - sx, y - sy, 20, variant);
        g.setClip(0, 0, 128, 160);
    }


    /**
     * Draws a prepared glyph run with the bitmap font image images[imageIndex].
     *
     * @param text_id bitmap text id
     */
    public void drawBitmapText(int text_id, int x, int y, int align, int imageIndex, Graphics g) {
        // Alignment counts 8 pixels per glyph, although drawing advances by charWidths. Anchor 3
        // and 17 centre horizontally, so 5 glyphs move x left by 20. Anchors 24 and 40
        // right-align. Anchors 3 and 6 move y up by 11, half a cell. Anchors 36 and 40 move it up
        // by the full 22. Any other anchor, such as 20, leaves x and y as given.
        switch (align) {
            case 3:
                x -= (glyphRuns[text_id].length << 3) / 2;
                y -= 11;
                break;
            case 6:
                y -= 11;
                break;
            case 17:
                x -= (glyphRuns[text_id].length << 3) / 2;
                break;
            case 24:
                x -= (glyphRuns[text_id].length << 3);
                break;
            case 36:
                y -= 22;
                break;
            case 40:
                x -= (glyphRuns[text_id].length << 3);
                y -= 22;
                break;
        }

        for (int i = 0; i < glyphRuns[text_id].length; i++) {
            // Each byte is a cell index in the glyph sheet: column c_id % 15 and row c_id / 15.
            // For c_id 17 that is column 2 and row 1, so the sheet is drawn at (x - 16, y - 22)
            // through an 8 by 22 clip at (x, y).
            byte c_id = glyphRuns[text_id][i];
            g.setClip(x, y, 8, 22);
            // The last charTable index takes the drawString path with a space and the current
            // system font instead of a sheet cell.
            if (c_id == charTable.length - 1) { //space
                g.drawString(" ", x - ((c_id % 15) << 3), y - c_id / 15 * 22,
                        20);
            } else {
                g.drawImage(
                        images[imageIndex], x - ((c_id % 15) << 3), y - (c_id / 15 * 22), 20);
            }
            x += charWidths[c_id];
        }
        g.setClip(0, 0, 128, 160);
    }

    /**
     * Draws texts[string_id] with the current system font.
     */
    public void drawStringById(int string_id, int x, int y, int align, Graphics g) {
        g.drawString(texts[string_id], x, y, align);
    }

    /**
     * draw string with bitmap font
     */
    public void drawGlyphString(String string, int x, int y, int align, int imageIndex, Graphics g) {
        // Unlike drawBitmapText this takes a real String and finds each character's glyph at draw
        // time. Alignment uses the full character count, including characters that have no glyph.
        char[] arr = string.toCharArray();
        int arr_count = arr.length;
        int glyphCount = charTable.length;
        switch (align) {
            case 3:
                x -= (arr_count << 3) / 2;
                y -= 11;
                break;
            case 6:
                y -= 11;
                break;
            case 17:
                x -= (arr_count << 3) / 2;
                break;
            case 24:
                x -= (arr_count << 3);
                break;
            case 36:
                y -= 22;
                break;
            case 40:
                x -= (arr_count << 3);
                y -= 22;
                break;
        }

        for (int i = 0; i < arr_count; i++) {
            // Linear search of charTable. A character missing from it is skipped without moving x,
            // so following glyphs close the gap. The index is a byte and goes into the same
            // 15-per-row cell arithmetic as drawBitmapText.
            for (byte j = 0; j < glyphCount; j++) {
                if (arr[i] == charTable[j]) {
                    g.setClip(x, y, 8, 22);
                    g.drawImage(images[imageIndex],
                            x - ((j % 15) << 3),
                            y - (j / 15 * 22), 20);
                    x += charWidths[j];
                    break;
                }
            }
        }
        // The clip is reset only after the whole string, so each glyph's 8 by 22 clip stays in
        // force until the next glyph replaces it.
        g.setClip(0, 0, 128, 160);
    }

    public void drawPlainString(String string, int x, int y, int align, Graphics g) {
        g.drawString(string, x, y, align);
    }

}
