import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen extends BaseScreen {

    public static final Font plainFont16 = Font.getFont(0, 0, 16);
    public static final Font boldFont16 = Font.getFont(0, 1, 16);

    public static final Font plainFont = Font.getFont(0, 0, 0);
    public static final Font boldFont = Font.getFont(0, 1, 0);

    public static final Font plainFont8 = Font.getFont(0, 0, 8);
    public static final Font boldFont8 = Font.getFont(0, 1, 8);
    public Sprite sprite = null;

    public GameScreen(Midlet midlet) {
        this.midlet = midlet;
    }

    @Override
    public void bindView() {
        menu = midlet.gameLogic;
    }

    @Override
    public void paint(Graphics g) {
        // Dispatches on state: menus and screens are drawn by the logic object, gameplay and
        // dialogs by this class. Any state below 3 shows the item list, and that test is reached
        // only after states 3 and above have been checked.
        if (state == 8) {
            menu.drawScoreEntry(g);
        } else if (state == 9) {
            menu.drawScoreEntry(g);
        } else if (state == 10) {
            menu.drawSpeedMenu(g);
        } else if (state == 11) {
            menu.drawSpeedMenu(g);
        } else if (state == 12) {
            menu.drawOptionsMenu(g);
        } else if (state == 13 || state == 14) {
            drawPhase(g);
        } else if (state == 15) {
            drawByMode(g);
        } else if (state == 16) {
            drawMenu(g);
        } else if (state == 17) {
            drawDialogA(g);
        } else if (state == 18) {
            drawDialogB(g);
        } else if (state == 19) {
            drawDialogC(g);
        } else if (state == 23) {
            menu.drawSplash(g);
        } else if (state == 3) {
            menu.drawSelectionMenu(g);
        } else if (state < 3) {
            menu.drawItemList(g);
        } else if (state == 4) {
            menu.drawHighScores(g);
        } else if (state == 5) {
            menu.drawRankings(g);
        } else if (state == 6) {
            menu.drawAbout(g);
        } else if (state == 7) {
            drawBlank(g);
        } else if (state == 21) {
            menu.drawLoadingBar(g);
        } else if (state == 20) {
            menu.drawPreview(g);
        } else if (state == 22) {
            menu.drawLanguageMenu(g);
        }
        // The counter overlay is drawn after the main screen, so it stays on top, and only for
        // menu-like states while hudMode is 0.
        switch (state) {
            default:
                break;

            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
                if (hudMode == 0) {
                    drawCounters(g);
                }
                break;
        }
        // Message boxes for states 13 to 15 are drawn last so they cover the play field.
        switch (state) {
            default:
                break;

            case 13:
            case 14:
            case 15:
                drawMessage(g);
                break;
        }
    }

    /**
     * A zero count is not drawn; the left count is anchored bottom-left and the right one
     * bottom-right at y 223.
     */
    private void drawCounters(Graphics g) {
        if (leftCount != 0) {
            drawGlyphs(leftCount, 3, 223, 36, 8, g);
        }
        if (rightCount != 0) {
            drawGlyphs(rightCount, 176, 223, 40, 8, g);
        }
    }

    public void drawBlank(Graphics g) {
    }

    /**
     * The drawing order within each mode sets the layering: backdrop first, then the row, card and
     * cursor on top.
     */
    public void drawPhase(Graphics g) {
        switch (mode) {
            default:
                break;

            case 1:
                menu.drawBackground(g);
                drawPrompt(g);
                break;

            case 2:
                menu.drawBackground(g);
                drawPrompt(g);
                break;

            case 3:
            case 4:
            case 5:
                drawBackdrop(g);
                drawStatusLine(g);
                drawRow(g);
                drawMarker(g);
                break;

            case 6:
                drawBackdrop(g);
                drawStatusLine(g);
                drawRow(g);
                drawMarker(g);
                drawSlider(g);
                break;

            case 7:
                drawBackdrop(g);
                drawStatusLine(g);
                drawRow(g);
                drawMarker(g);
                drawSlider(g);
                drawMeter(g);
                break;

            case 9:
            case 10:
                drawBackdrop(g);
                drawMeter(g);
                drawRow(g);
                drawCard(g);
                if (showExtra) {
                    drawCursor(g);
                }
                break;

            // No break here, so mode 11 goes on to draw the mode 14 sequence as well, redrawing
            // the backdrop over its own meter.
            case 11:
                drawBackdrop(g);
                drawMeter(g);
                drawCursor(g);
                drawRow(g);
                drawCard(g);
                // fall through

            case 14:
                drawBackdrop(g);
                drawCursor(g);
                drawRow(g);
                drawCard(g);
                break;

            case 12:
                drawBackdrop(g);
                drawCursor(g);
                drawRow(g);
                drawCard(g);
                break;

            case 13:
                drawBackdrop(g);
                drawCursor(g);
                drawRow(g);
                drawCard(g);
                break;

            case 15:
                drawBackdrop(g);
                // The second player's turn in a two-player game shows the cursor icon by iconState
                // instead of the fixed icon.
                if (playerCount == 2 && turn == 1) {
                    drawCursorState(g);
                } else {
                    drawCursor(g);
                }
                drawRow(g);
                drawCard(g);
                break;

            case 16:
                drawBanner(g);
                if (playerCount == 2 && turn == 1) {
                    drawCursorState(g);
                } else {
                    drawCursor(g);
                }
                break;

            case 17:
                drawCleared(g);
                drawCursor(g);
                break;

            case 18:
                drawTitle(g);
                drawCursor(g);
                break;

            case 19:
                drawBackdrop(g);
                drawCursor(g);
                drawRow(g);
                drawCard(g);
                break;

            case 20:
                drawBanner(g);
                break;

            case 21:
                drawBanner(g);
                break;

            case 22:
            case 23:
                drawBanner(g);
                break;

            case 24:
                drawBanner(g);
                break;

            case 25:
                drawBackdrop(g);
                drawRow(g);
                drawMarker(g);
                break;
        }
    }

    public void drawPrompt(Graphics g) {
        g.setColor(0);
        g.setFont(boldFont16);
        // Both the prompt and the dots are placed around x 88, moved by half the length of
        // texts[38] counted in characters, not pixels.
        drawGlyphs(38, 88 - (texts[38].length() / 2) - 20, 110, 20, 8, g);
        drawText("...", 88 + (texts[38].length() / 2) + 30, 110, 20, 8, g);
        for (int i = 0; i < dotCount; i++) {
            // One dot image is drawn per dotCount, placed side by side by the image width.
            g.drawImage(images[3], 88 - (texts[38].length() / 2) - 40 + i * images[3].getWidth(), 130, 20);
        }
    }

    public void drawBackdrop(Graphics g) {
        g.setColor(15316572);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(images[38], 0, 0, 20);
        g.drawImage(images[73], 2, 25, 20);
        if (stage < 4) {
            // stageX holds strip start offsets: for stage below 4 the width is the distance to the
            // next start, which needs stageX to have an entry at stage + 1.
            drawClipped(g, 77 + stageOffset[stage], 32, images[43], stageX[stage], 0, stageX[stage + 1] - stageX[stage], 20);
        } else {
            // For stage 4 and above the clip width is taken from stageX[stage + 1] itself rather
            // than a difference, so stageX must still extend one past stage.
            drawClipped(g, 77 + stageOffset[stage], 32, images[43], stageX[stage], 0, stageX[stage + 1], 20);
        }
        g.drawImage(images[50], 77, 166 - images[50].getHeight() / 2, 20);
        drawClipped(g, barX, barY, images[71], barFrame * 18, 0, 18, 9);
        drawSide(g);
    }

    public void drawSide(Graphics g) {
        g.drawImage(images[39], dividerX, 0, 20);
    }

    public void drawPair(Graphics g) {
        g.drawImage(images[48], pairX, pairY, 20);
        g.drawImage(images[49], pairX, pairY + 100, 20);
    }

    public void drawMarker(Graphics g) {
        g.drawImage(images[47], markerX, markerY, 20);
    }

    public void drawSlider(Graphics g) {
        int srcX = stepStarts[stepOrder[stepIndex]];
        int srcY = 0;
        int clipHeight = 18;
        int clipWidth;
        // Same start-offset table pattern as the backdrop strip: entries below 4 take width from
        // the next start, later ones use the start value itself as the width.
        if (stepOrder[stepIndex] < 4) {
            clipWidth = stepStarts[stepOrder[stepIndex] + 1] - stepStarts[stepOrder[stepIndex]];
        } else {
            clipWidth = stepStarts[stepOrder[stepIndex]];
        }
        drawClipped(g, 5 + stepOffsets[stepOrder[stepIndex]], 190, images[40], srcX, srcY, clipWidth, clipHeight);
    }

    public void drawMeter(Graphics g) {
        g.drawImage(images[41], 146, 200, 20);
        // Each meter frame is a 4 px wide column, so frame << 2 is its x offset in the sheet, e.g.
        // frame 3 starts at 12.
        drawClipped(g, 147, 200 + images[41].getHeight(), images[42], frame << 2, 0, 4, images[42].getHeight());
        drawClipped(g, 146 + images[41].getWidth() - 1, 200 + images[41].getHeight() - images[46].getHeight(), images[46], 20, 0, 10, images[46].getHeight());
        g.drawImage(images[41], 146 + images[41].getWidth() + 10, 200, 20);
        drawClipped(g, 146 + images[41].getWidth() + 10 + 1, 200 + images[41].getHeight(), images[42], frame << 2, 0, 4, images[42].getHeight());
        g.setColor(9896964);
        g.drawRect(146, 188, 2 * images[41].getWidth() + 10, 6);
        // The fill is inset 2 px inside a 6 px high outline; meterValue is its width in pixels and
        // is not bounded here.
        g.fillRect(148, 190, meterValue, 2);
    }

    public void drawCard(Graphics g) {
        if (!alt) {
            drawClipped(g, cardX + cardOffX[cardIndex], cardY + cardOffY[cardIndex], images[36], cardSrcX[cardIndex], 0, cardW[cardIndex], 46);
        } else {
            drawClipped(g, cardX + cardAltOffX[cardIndex], cardY + cardAltOffY[cardIndex], images[37], cardAltSrcX[cardIndex], 0, cardAltW[cardIndex], 72);
        }
    }

    public void drawRow(Graphics g) {
        drawClipped(g, 66 + ribbonX[ribbonIndex], 22 + ribbonY[ribbonIndex], images[ribbonImage], ribbonSrcX[ribbonIndex], 0, ribbonW, 51);
    }

    public void drawCursor(Graphics g) {
        g.drawImage(images[45], cursorX, cursorY, 20);
        g.drawImage(images[44], iconX, iconY, 20);
        g.setFont(plainFont8);
        g.setColor(0);
    }

    public void drawCursorState(Graphics g) {
        g.drawImage(images[45], cursorX, cursorY, 20);
        // A negative iconState draws the plain icon; values 0 to 2 pick a 10 px cell from
        // images[46]; any other value draws no icon.
        if (iconState < 0) {
            g.drawImage(images[44], iconX, iconY, 20);
        } else if (iconState >= 0 && iconState < 3) {
            drawClipped(g, iconX, iconY, images[46], iconState * 10, 0, 10, 10);
        }
    }

    public void drawBanner(Graphics g) {
        menu.drawClearScreen(g, 0xffffff);
        g.drawImage(images[0], 0, 0, 20);
        g.drawImage(images[5], 154, 20, 20);
        drawClipped(g, slotX[slot], slotY[slot], images[52], slotFrame * 21, 0, 21, 26);
        if (mode != 22 && mode != 23) {
            g.drawImage(images[61], 0, 115, 20);
        }
        g.drawImage(images[53], posX[0][slot], posY[0][slot], 20);
        // Slot 6 mirrors these parts through Sprite transforms, while the other slots draw them
        // unchanged.
        if (slot == 6) {
            sprite = null;
            sprite = new Sprite(images[54]);
            sprite.setTransform(4);
            sprite.setPosition(posX[1][slot], posY[1][slot]);
            sprite.paint(g);
            sprite = null;
            sprite = new Sprite(images[55]);
            sprite.setTransform(7);
            sprite.setPosition(posX[2][slot], posY[2][slot]);
            sprite.paint(g);
        } else {
            g.drawImage(images[54], posX[1][slot], posY[1][slot], 20);
            g.drawImage(images[55], posX[2][slot], posY[2][slot], 20);
        }
        if (showArrow) {
            drawArrow(g);
        }
        g.drawImage(images[56], posX[3][slot], posY[3][slot], 20);
        g.drawImage(images[57], posX[4][slot], posY[4][slot], 20);
        if (showBadge) {
            drawBadge(g);
        }
        g.drawImage(images[58], posX[5][slot], posY[5][slot], 20);
        g.drawImage(images[59], posX[6][slot], posY[6][slot], 20);
    }

    public void drawBadge(Graphics g) {
        g.drawImage(images[51], 85, 26, 20);
    }

    public void drawArrow(Graphics g) {
        if (slot == 6) {
            sprite = null;
            sprite = new Sprite(images[60]);
            sprite.setTransform(7);
            sprite.setPosition(arrowX[slot], arrowY[slot]);
            sprite.paint(g);
        } else {
            g.drawImage(images[60], arrowX[slot], arrowY[slot], 20);
        }
    }

    public void drawCleared(Graphics g) {
        menu.drawClearScreen(g, 0x36cecf);
        drawTopBar(g);
    }

    public void drawTitle(Graphics g) {
        // A single 82 px band from images[38], taken at y 74, is drawn three times down the screen
        // to cover its height.
        drawClipped(g, 0, 0, images[38], 0, 74, 176, 82);
        drawClipped(g, 0, 82, images[38], 0, 74, 176, 82);
        drawClipped(g, 0, 164, images[38], 0, 74, 176, 82);
        g.drawImage(images[5], 154, 20, 20);
        g.drawImage(images[70], images[69].getWidth() / 2, 38 + images[4].getHeight() + images[69].getHeight() / 2, 20);
        g.drawImage(images[69], 0, images[69].getHeight() / 2, 20);
    }

    public void drawStatusLine(Graphics g) {
        g.setColor(0);
        g.setFont(boldFont8);
        // Anchor 24 is TOP|RIGHT, so the cleared/goal text ends at the right edge.
        g.drawString(new StringBuffer().append("").append(cleared).append("/").append(goal).toString(), 176, 0, 24);
        drawClipped(g, 88, 0, images[46], 20, 0, 10, 10);
        g.drawString(new StringBuffer().append(" : ").append(score).toString(), 98, 0, 20);
    }

    public void drawMenu(Graphics g) {
        menu.drawBackground(g);
        g.setColor(0xff0000);
        drawPair(g);
        drawInfoList(g);
    }

    public void drawInfoList(Graphics g) {
        // subMode and altMode are tested on their own, so both blocks can draw on the same lines;
        // the goal and score lines are always drawn.
        if (subMode == 4 || subMode == 9) {
            drawGlyphs(51, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            // A rank of 9999 means there is no rank, and it is shown as "xxx".
            if (rank == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(52, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(55, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(cleared).toString(), 107, 117, 20, 8, g);
        } else if (subMode == 3 || subMode == 8) {
            drawGlyphs(50, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(53, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(54, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(cleared).toString(), 107, 117, 20, 8, g);
        }
        if (altMode == 14) {
            drawGlyphs(50, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(53, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(54, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(cleared).toString(), 107, 117, 20, 8, g);
        } else if (altMode == 13) {
            drawGlyphs(51, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(52, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (rank == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(rank + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(55, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(cleared).toString(), 107, 117, 20, 8, g);
        }
        drawGlyphs(56, 10, 142, 20, 8, g);
        drawText(":", 105, 142, 20, 8, g);
        drawText(new StringBuffer().append("  ").append(goal).toString(), 107, 142, 20, 8, g);
        drawGlyphs(57, 10, 167, 20, 8, g);
        drawText(":", 105, 167, 20, 8, g);
        drawText(new StringBuffer().append("  ").append(score).toString(), 107, 167, 20, 8, g);
    }

    public void drawDialogA(Graphics g) {
        menu.drawBackground(g);
        g.drawImage(images[64], 88, 97, 17);
        g.drawImage(images[65], 88, 97 + images[64].getHeight(), 17);
        drawGlyphs(86, 88, 170, 17, 8, g);
    }

    public void drawDialogB(Graphics g) {
        menu.drawBackground(g);
        g.drawImage(images[66], 88, 97, 17);
        g.drawImage(images[67], 88, 97 + images[64].getHeight(), 17);
        drawGlyphs(87, 93, 170, 17, 8, g);
    }

    public void drawDialogC(Graphics g) {
        menu.drawBackground(g);
        g.drawImage(images[68], 88, 97, 17);
        drawGlyphs(87, 93, 170, 17, 8, g);
    }

    public void drawByMode(Graphics g) {
        switch (subMode) {
            default:
                break;

            case 0:
                drawTopBar(g);
                drawSelector(g);
                break;

            case 1:
                drawTopBar(g);
                drawSelector(g);
                drawLabels(g);
                break;

            case 2:
                drawTopBar(g);
                drawSelector(g);
                for (int i = 0; i < coinCount; i++) {
                    drawSprite(g, i);
                }

                for (int i = 0; i < itemCount; i++) {
                    drawBullet(g, i);
                }

                break;

            case 3:
            case 4:
                drawTopBar(g);
                drawSelector(g);
                for (int i = 0; i < coinCount; i++) {
                    // Only entries whose hidden value is -1 are drawn.
                    if (hidden[i] == -1) {
                        drawSprite(g, i);
                    }
                }

                for (int i = 0; i < itemCount; i++) {
                    drawBullet(g, i);
                }

                break;

            case 5:
                drawTopBar(g);
                drawSelector(g);
                for (int i = 0; i < coinCount; i++) {
                    if (hidden[i] == -1) {
                        drawSprite(g, i);
                    }
                }

                for (int i = 0; i < itemCount; i++) {
                    drawBullet(g, i);
                }

                drawFooter(g);
                break;

            case 6:
                drawTopBar(g);
                for (int i = 0; i < coinCount; i++) {
                    if (hidden[i] == -1) {
                        drawSprite(g, i);
                    }
                }

                for (int i = 0; i < itemCount; i++) {
                    // The selected entry uses the alternate image set in place of the normal one.
                    if (i == selected) {
                        drawBulletAlt(g, selected);
                    } else {
                        drawBullet(g, i);
                    }
                }

                break;

            case 8:
                drawTopBar(g);
                drawFooter(g);
                for (int i = 0; i < coinCount; i++) {
                    if (hidden[i] == -1) {
                        drawSprite(g, i);
                    }
                }

                for (int i = 0; i < itemCount; i++) {
                    drawBullet(g, i);
                }

                break;

            case 9:
                drawTopBar(g);
                drawFooter(g);
                for (int i = 0; i < coinCount; i++) {
                    if (hidden[i] == -1) {
                        drawSprite(g, i);
                    }
                }

                drawSpriteIcon(g, extraIndex);
                for (int i = 0; i < itemCount; i++) {
                    drawBullet(g, i);
                }

                break;

            case 10:
            case 11:
                drawTopBar(g);
                for (int i = 0; i < coinCount; i++) {
                    if (hidden[i] == -1) {
                        drawSprite(g, i);
                    }
                }

                for (int i = 0; i < itemCount; i++) {
                    drawBullet(g, i);
                }

                drawFooter(g);
                break;

            case 12:
            case 13:
                menu.drawBackground(g);
                drawCenterIcon(g);
                break;
        }
    }

    public void drawTopBar(Graphics g) {
        for (int i = 0; i < 8; i++) {
            g.drawImage(images[62], i * 22, 0, 20);
        }

    }

    public void drawSelector(Graphics g) {
        // The bar frame is found in two steps: barSlot selects an entry of barIndex, and that
        // entry picks the offset and source x.
        drawClipped(g, iconX + barOffX[barIndex[barSlot]], iconY, images[63], barSrcX[barIndex[barSlot]], 0, barW, 7);
    }

    public void drawLabels(Graphics g) {
        g.setColor(0);
        g.setFont(boldFont8);
        drawTableString(38, 88 - (texts[38].length() / 2) - 20, 110, 20, g);
        drawPlainText("...", 88 + (texts[38].length() / 2) + 30, 110, 20, g);
    }

    public void drawSprite(Graphics g, int i) {
        if (kind[i] == 0) {
            drawClipped(g, itemX[i] + offsetA[indexA[i]], itemY[i], itemImages[0], srcA[indexA[i]], 0, itemW[i], 17);
        } else if (kind[i] == 1) {
            // Kind 1 uses sheet 0 with Sprite transform 2 and subtracts its offset, which mirrors
            // kind 0's layout.
            drawClippedSprite(g, itemX[i] - offsetB[indexB[i]], itemY[i], itemImages[0], srcB[indexB[i]], 0, itemW[i], 17, 2);
        } else if (kind[i] == 2) {
            drawClipped(g, itemX[i] + offsetC[indexC[i]], itemY[i], itemImages[1], srcC[indexC[i]], 0, itemW[i], 17);
        } else if (kind[i] == 3) {
            drawClipped(g, itemX[i] + offsetD[indexD[i]], itemY[i], itemImages[2], srcD[indexD[i]], 0, itemW[i], 17);
        }
    }

    public void drawSpriteIcon(Graphics g, int i) {
        if (kind[i] == 0) {
            g.drawImage(images[47], itemX[i] + offsetA[indexA[i]], itemY[i], 20);
        } else if (kind[i] == 1) {
            g.drawImage(images[47], itemX[i] - offsetB[indexB[i]], itemY[i], 20);
        } else if (kind[i] == 2) {
            g.drawImage(images[47], itemX[i] + offsetC[indexC[i]], itemY[i], 20);
        } else if (kind[i] == 3) {
            g.drawImage(images[47], itemX[i] + offsetD[indexD[i]], itemY[i], 20);
        }
    }

    private void drawBullet(Graphics g, int i) {
        if (cellKind[i] == 0) {
            g.drawImage(itemImages[4], cellX[i], cellY[i], 20);
        } else if (cellKind[i] == 1) {
            sprite = null;
            sprite = new Sprite(itemImages[4]);
            sprite.setTransform(2);
            sprite.setPosition(cellX[i], cellY[i]);
            sprite.paint(g);
        } else if (cellKind[i] == 2) {
            g.drawImage(itemImages[5], cellX[i], cellY[i], 20);
        } else if (cellKind[i] == 3) {
            g.drawImage(itemImages[6], cellX[i], cellY[i], 20);
        }
    }

    public void drawBulletAlt(Graphics g, int i) {
        if (cellKind[i] == 0) {
            sprite = null;
            sprite = new Sprite(itemImages[7]);
            sprite.setTransform(2);
            sprite.setPosition(cellX[i], cellY[i]);
            sprite.paint(g);
        } else if (cellKind[i] == 1) {
            g.drawImage(itemImages[7], cellX[i], cellY[i], 20);
        } else if (cellKind[i] == 2) {
            g.drawImage(itemImages[9], cellX[i], cellY[i], 20);
        } else if (cellKind[i] == 3) {
            g.drawImage(itemImages[8], cellX[i], cellY[i], 20);
        }
    }

    public void drawCenterIcon(Graphics g) {
        g.drawImage(itemImages[3], 88, 110, 3);
    }

    public void drawFooter(Graphics g) {
        g.drawImage(itemImages[10], 15, 202, 20);
    }

    public void drawMessage(Graphics g) {
        if (dialogType != 0) {
            // Dialog types other than 0 draw a three-part box from the top: 19 and 18 px pieces
            // centred on x 88 with anchor 17, which is HCENTER|TOP.
            g.drawImage(images[11], 88, dialogY, 17);
            g.drawImage(images[12], 88, dialogY + 19, 17);
            g.drawImage(images[13], 88, dialogY + 19 + 18, 17);
        }
        g.setColor(6049586);
        g.setFont(boldFont8);
        switch (dialogType) {
            default:
                break;

            case 1:
                drawPlainText(texts[90], 88, dialogY + 15, 17, g);
                drawPlainText(new StringBuffer().append(texts[45]).append(" ").append(texts[46]).toString(), 88, dialogY + 15 + 15 + 3, 17, g);
                g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                break;

            case 2:
                drawPlainText(texts[90], 88, dialogY + 15, 17, g);
                drawPlainText(new StringBuffer().append(texts[45]).append(" ").append(texts[47]).toString(), 88, dialogY + 15 + 15 + 3, 17, g);
                g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                break;

            case 5:
                drawTableString(58, 88, dialogY + 15, 17, g);
                drawTableString(59, 88, dialogY + 15 + 15 + 3, 17, g);
                g.drawImage(images[72], 10, (dialogY + 9) - 56, 20);
                break;

            case 6:
                drawTableString(60, 88, dialogY + 15, 17, g);
                g.drawImage(images[72], 10, (dialogY + 9) - 56, 20);
                break;

            case 7:
                drawTableString(61, 88, dialogY + 15, 17, g);
                g.drawImage(images[72], 10, (dialogY + 9) - 56, 20);
                break;

            case 8:
                drawTableString(62, 88, dialogY + 15, 17, g);
                g.drawImage(images[72], 10, (dialogY + 9) - 56, 20);
                break;

            case 9:
                // Type 9 shows different text for states 14 and 13, and nothing for state 15.
                if (state == 14) {
                    drawTableString(73, 88, dialogY + 15, 17, g);
                    drawTableString(76, 88, dialogY + 15 + 15 + 3, 17, g);
                } else if (state == 13) {
                    drawPlainText(texts[89], 88, dialogY + 15, 17, g);
                    g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                }
                break;

            case 10:
                drawTableString(63, 88, dialogY + 15, 17, g);
                drawTableString(64, 88, dialogY + 15 + 15 + 3, 17, g);
                g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                break;

            case 11:
                drawTableString(80, 88, dialogY + 15, 17, g);
                drawPlainText(new StringBuffer().append("1 ").append(texts[81]).append(" ").append(texts[83]).toString(), 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 12:
                // && binds tighter than ||, so this reads as state 13, or state 15 with variant 2.
                if (state == 13 || state == 15 && variant == 2) {
                    drawPlainText(new StringBuffer().append("6 ").append(texts[82]).toString(), 88, dialogY + 15, 17, g);
                } else if (state == 14 || state == 15 && variant == 1) {
                    drawPlainText(texts[91], 88, dialogY + 15, 17, g);
                    drawPlainText(new StringBuffer().append("6 ").append(texts[82]).toString(), 88, dialogY + 15 + 15 + 3, 17, g);
                    g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                }
                break;

            case 13:
                if (state == 13 || state == 15 && variant == 2) {
                    drawPlainText(new StringBuffer().append("4 ").append(texts[82]).toString(), 88, dialogY + 15, 17, g);
                } else if (state == 14 || state == 15 && variant == 1) {
                    drawPlainText(texts[88], 88, dialogY + 15, 17, g);
                    drawPlainText(new StringBuffer().append("4 ").append(texts[82]).toString(), 88, dialogY + 15 + 15 + 3, 17, g);
                    g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                }
                break;

            case 14:
                if (state == 13 || state == 15 && variant == 2) {
                    drawPlainText(new StringBuffer().append("2 ").append(texts[82]).toString(), 88, dialogY + 15, 17, g);
                } else if (state == 14 || state == 15 && variant == 1) {
                    drawPlainText(new StringBuffer().append("2 ").append(texts[82]).toString(), 88, dialogY + 15, 17, g);
                    g.drawImage(images[74], 10, (dialogY + 9) - 53, 20);
                }
                break;

            case 15:
                drawTableString(65, 88, dialogY + 15, 17, g);
                // The second line picks a singular or plural text by whether itemCount is exactly
                // 1.
                if (itemCount == 1) {
                    drawTableString(66, 88, dialogY + 15 + 15 + 3, 17, g);
                } else {
                    drawTableString(67, 88, dialogY + 15 + 15 + 3, 17, g);
                }
                break;

            case 16:
                drawTableString(68, 88, dialogY + 15, 17, g);
                drawTableString(69, 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 17:
                drawTableString(70, 88, dialogY + 15, 17, g);
                break;

            case 18:
                drawTableString(71, 88, dialogY + 15, 17, g);
                drawTableString(72, 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 19:
                drawTableString(74, 88, dialogY + 15, 17, g);
                drawTableString(76, 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 20:
                drawTableString(75, 88, dialogY + 15, 17, g);
                drawTableString(76, 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 21:
                drawTableString(77, 88, dialogY + 15, 17, g);
                drawTableString(78, 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 22:
                drawTableString(78, 88, dialogY + 15, 17, g);
                drawTableString(79, 88, dialogY + 15 + 15 + 3, 17, g);
                break;

            case 23:
                drawTableString(84, 88, dialogY + 15, 17, g);
                g.setColor(0);
                // The score line is drawn with plain font strings and the 10 px icon from
                // images[46] between them, all 30 px below the dialog top.
                g.drawString(new StringBuffer().append("").append(cleared).append("/").append(goal).toString(), 128, dialogY + 15 + 15, 17);
                drawClipped(g, 48, dialogY + 15 + 15, images[46], 0, 0, 10, 10);
                g.drawString(new StringBuffer().append(" : ").append(score).toString(), 58, dialogY + 15 + 15, 20);
                break;

            case 24:
                drawTableString(85, 88, dialogY + 15, 17, g);
                break;
        }
    }

    /**
     * Draws a width by height window of image whose top-left is srcX, srcY at x, y, by shifting
     * the image and clipping; the clip always ends reset to the full 176x220 screen, so any
     * earlier clip is lost.
     */
    public void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Same windowing as drawClipped but through a Sprite, so the transform is applied before the
     * clip; the clip is left at 176x220 afterwards.
     */
    public void drawClippedSprite(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height, int transform) {
        g.setClip(x, y, width, height);
        sprite = null;
        sprite = new Sprite(image);
        sprite.setTransform(transform);
        sprite.setPosition(x - srcX, y - srcY);
        sprite.paint(g);
        g.setClip(0, 0, 176, 220);
    }

    public void drawGlyphs(int textIndex, int x, int y, int anchor, int imageIndex, Graphics g) {
        switch (anchor) {
            default:
                break;

            case 36:
                y -= 25;
                break;

            case 3:
                // Anchor 3 is HCENTER|VCENTER: shift left by half the run width at a fixed 9 px
                // per glyph and up by half the 25 px cell height, e.g. 4 glyphs move x by 18 and y
                // by 12.
                x -= (textCodes[textIndex].length * 9) / 2;
                y -= 12;
                break;

            case 40:
                // Anchor 40 is RIGHT|BOTTOM: the whole run width of 9 px per glyph is subtracted,
                // so a proportional glyphAdvance can make the run end short of x.
                x -= textCodes[textIndex].length * 9;
                y -= 25;
                break;

            case 6:
                y -= 12;
                break;

            case 17:
                x -= (textCodes[textIndex].length * 9) / 2;
                break;

            case 24:
                x -= textCodes[textIndex].length * 9;
                break;
        }
        for (int i = 0; i < textCodes[textIndex].length; i++) {
            // Glyph codes index a sheet 15 cells wide of 9x25 cells: code 17 sits in column 2, row
            // 1, so the sheet is drawn shifted by 18 and 25 px.
            byte glyph = textCodes[textIndex][i];
            // Clipping to one cell before each draw is what stops the rest of the sheet from
            // showing; the clip is reset to the full screen after the loop.
            g.setClip(x, y, 9, 25);
            // the last glyph code stands for a space
            if (glyph == glyphChars.length - 1) {
                // The space code is drawn with drawString instead of the glyph sheet, though it
                // still advances x by its glyphAdvance entry.
                g.drawString(" ", x - glyph % 15 * 9, y - (glyph / 15) * 25, 20);
            } else {
                g.drawImage(images[imageIndex], x - glyph % 15 * 9, y - (glyph / 15) * 25, 20);
            }
            x += glyphAdvance[glyph];
        }

        g.setClip(0, 0, 176, 220);
    }

    public void drawTableString(int textIndex, int x, int y, int anchor, Graphics g) {
        g.drawString(texts[textIndex], x, y, anchor);
    }

    public void drawText(String s, int x, int y, int anchor, int imageIndex, Graphics g) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int glyphCount = glyphChars.length;
        switch (anchor) {
            default:
                break;

            case 36:
                y -= 25;
                break;

            case 3:
                x -= (length * 9) / 2;
                y -= 12;
                break;

            case 40:
                x -= length * 9;
                y -= 25;
                break;

            case 6:
                y -= 12;
                break;

            case 17:
                x -= (length * 9) / 2;
                break;

            case 24:
                x -= length * 9;
                break;
        }
        for (int i = 0; i < length; i++) {
            // Each character is matched by a linear search over glyphChars; a character with no
            // match is skipped entirely and does not advance x.
            for (byte glyph = 0; glyph < glyphCount; glyph++) {
                if (chars[i] != glyphChars[glyph]) {
                    continue;
                }
                // Only matched characters set a clip, so a string with no matches draws nothing.
                g.setClip(x, y, 9, 25);
                g.drawImage(images[imageIndex], x - glyph % 15 * 9, y - (glyph / 15) * 25, 20);
                x += glyphAdvance[glyph];
                break;
            }

        }

        g.setClip(0, 0, 176, 220);
    }

    public void drawPlainText(String s, int x, int y, int anchor, Graphics g) {
        g.drawString(s, x, y, anchor);
    }
}
