/*
 * Draws every screen of the game on a 176x220 MIDP canvas by dispatching on the state values
 * gameState, phase, miniStep and step, which the class takes from MainCanvas. Some screens are
 * handed to the controller that bindView takes from midlet.gameLogic. The others are built here
 * from sceneImages, miniGameImages and the position tables. paint layers each frame as the main
 * screen first, then soft-key labels, then the sliding message box. The helpers drawClipped,
 * drawClippedSprite, drawGlyphs and drawText show one cell of a sprite sheet by clipping to it and
 * offsetting the whole image. Each of them resets the clip to the full screen afterwards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas view that only reads the shared game state and paints it; it holds no game rules itself
 * beyond choosing what to draw for each state value.
 */
public class GameScreen extends MainCanvas {

    /**
     * Fonts are fetched once when the class loads; the suffixes 16, none and 8 match the MIDP
     * logical sizes LARGE, MEDIUM and SMALL, whose real pixel heights depend on the device.
     */
    public static final Font plainFont16 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    public static final Font boldFont16 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static final Font plainFont8 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont8 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * Scratch reference for transformed draws: each mirrored or rotated draw replaces it with a
     * new Sprite, so after a paint it holds only the last one built.
     */
    public Sprite sprite = null;

    /**
     * Only the midlet is stored here; controller stays unset until bindView runs.
     */
    public GameScreen(Midlet midlet) {
        this.midlet = midlet;
    }

    /**
     * controller is assigned only here in this class, so this must run before paint reaches any
     * state that calls controller.
     */
    public void bindView() {
        controller = midlet.gameLogic;
    }

    @Override
    public void paint(Graphics g) {
        if (gameState == 8) {
            controller.drawSetupList(g);
        } else if (gameState == 9) {
            controller.drawSetupList(g);
        } else if (gameState == 10) {
            controller.drawTossMenu(g);
        } else if (gameState == 11) {
            controller.drawTossMenu(g);
        } else if (gameState == 12) {
            controller.drawTossResult(g);
        } else if (gameState == 13 || gameState == 14) {
            drawPhase(g);
        } else if (gameState == 15) {
            drawByMode(g);
        } else if (gameState == 16) {
            drawMenu(g);
        } else if (gameState == 17) {
            drawDialogA(g);
        } else if (gameState == 18) {
            drawDialogB(g);
        } else if (gameState == 19) {
            drawDialogC(g);
        } else if (gameState == 23) {
            controller.drawSplash(g);
        } else if (gameState == 3) {
            controller.drawSelectionMenu(g);
        } else if (gameState < 3) {
            controller.drawItemList(g);
        } else if (gameState == 4) {
            controller.drawHelp(g);
        } else if (gameState == 5) {
            controller.drawHighScores(g);
        } else if (gameState == 6) {
            controller.drawAbout(g);
        } else if (gameState == 7) {
            drawBlank(g);
        } else if (gameState == 21) {
            controller.drawLoading(g);
        } else if (gameState == 20) {
            controller.drawPreview(g);
        } else if (gameState == 22) {
            controller.drawLanguageMenu(g);
        }
        // The soft key labels are drawn after the main screen, so they stay on top, and only for
        // menu-like states while viewMode is 0.
        switch (gameState) {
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
                if (viewMode == 0) {
                    drawSoftKeys(g);
                }
                break;
        }
        // The message box is drawn last for the play states 13, 14 and 15, so it covers the scene
        // beneath it.
        switch (gameState) {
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
     * A zero label is not drawn; the left label is anchored bottom-left and the right one
     * bottom-right at y 223.
     */
    private void drawSoftKeys(Graphics g) {
        // Labels are indexes into textData. Anchor 36 is BOTTOM|LEFT, so drawGlyphs lifts y by 25
        // and the glyph row's top sits at 198. For the right label, anchor 40 also moves x left by
        // 9 px per glyph: a 4-glyph label starts at 176 - 36 = 140.
        if (leftLabel != 0) {
            drawGlyphs(leftLabel, 3, 223, 36, 8, g);
        }
        if (rightLabel != 0) {
            drawGlyphs(rightLabel, 176, 223, 40, 8, g);
        }
    }

    public void drawBlank(Graphics g) {
    }

    /**
     * Each phase draws its own set of layers in a fixed order, later calls covering earlier ones.
     * A phase with no case, such as 8, draws nothing. From phase 11 on, the ball is drawn before
     * the batsman and bowler, so the figures cover it.
     */
    public void drawPhase(Graphics g) {
        switch (phase) {
            default:
                break;

            case 1:
                controller.drawBackground(g);
                drawPrompt(g);
                break;

            case 2:
                controller.drawBackground(g);
                drawPrompt(g);
                break;

            case 3:
            case 4:
            case 5:
                drawBackdrop(g);
                drawStatusLine(g);
                drawBatsman(g);
                drawMarker(g);
                break;

            case 6:
                drawBackdrop(g);
                drawStatusLine(g);
                drawBatsman(g);
                drawMarker(g);
                drawSpinBar(g);
                break;

            case 7:
                drawBackdrop(g);
                drawStatusLine(g);
                drawBatsman(g);
                drawMarker(g);
                drawSpinBar(g);
                drawMeter(g);
                break;

            case 9:
            case 10:
                drawBackdrop(g);
                drawMeter(g);
                drawBatsman(g);
                drawBowler(g);
                // In phases 9 and 10 the ball appears only once pathDone is set; before that only
                // the figures and meter show.
                if (pathDone) {
                    drawBall(g);
                }
                break;

            case 11:
                drawBackdrop(g);
                drawMeter(g);
                drawBall(g);
                drawBatsman(g);
                drawBowler(g);
                break;

            case 14:
                drawBackdrop(g);
                drawBall(g);
                drawBatsman(g);
                drawBowler(g);
                break;

            case 12:
                drawBackdrop(g);
                drawBall(g);
                drawBatsman(g);
                drawBowler(g);
                break;

            case 13:
                drawBackdrop(g);
                drawBall(g);
                drawBatsman(g);
                drawBowler(g);
                break;

            case 15:
                drawBackdrop(g);
                // Target 2 after a bonus hit (track 2A) shows the ball frame by pathAux instead of
                // the plain ball.
                if (matchTarget == 2 && bonusFlag == 1) {
                    drawBallFrame(g);
                } else {
                    drawBall(g);
                }
                drawBatsman(g);
                drawBowler(g);
                break;

            case 16:
                // Banner phases repaint the whole screen through drawBanner, so no backdrop is
                // drawn under them.
                drawBanner(g);
                if (matchTarget == 2 && bonusFlag == 1) {
                    drawBallFrame(g);
                } else {
                    drawBall(g);
                }
                break;

            case 17:
                drawCleared(g);
                drawBall(g);
                break;

            case 18:
                drawTitle(g);
                drawBall(g);
                break;

            case 19:
                drawBackdrop(g);
                drawBall(g);
                drawBatsman(g);
                drawBowler(g);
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
                drawBatsman(g);
                drawMarker(g);
                break;
        }
    }

    /**
     * The prompt is placed by half the character count of texts[38], not by its pixel width. With
     * a 10-character text the glyphs start at 88 - 5 - 20 = 63, the dots at 43 and the "..." at
     * 123.
     */
    public void drawPrompt(Graphics g) {
        g.setColor(0);
        g.setFont(boldFont16);
        drawGlyphs(38, 88 - (texts[38].length() / 2) - 20, 110, 20, 8, g);
        drawText("...", 88 + (texts[38].length() / 2) + 30, 110, 20, 8, g);
        for (int i = 0; i < imageLoadStage; i++) {
            // One dot image is drawn per imageLoadStage, placed side by side by the image width.
            g.drawImage(sceneImages[3], 88 - (texts[38].length() / 2) - 40 + i * sceneImages[3].getWidth(), 130, 20);
        }
    }

    /**
     * The fill covers the full 176x220 area first, so any part the background image leaves bare
     * shows the fill colour instead of the previous frame.
     */
    public void drawBackdrop(Graphics g) {
        g.setColor(15316572);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(sceneImages[38], 0, 0, 20);
        g.drawImage(sceneImages[73], 2, 25, 20);
        if (hitBonus < 4) {
            // OFFSET_TABLE_A holds strip start offsets: for hitBonus below 4 the width is the
            // distance to the next start, which needs an entry at hitBonus + 1.
            drawClipped(g, 77 + OFFSET_TABLE_B[hitBonus], 32, sceneImages[43], OFFSET_TABLE_A[hitBonus], 0, OFFSET_TABLE_A[hitBonus + 1] - OFFSET_TABLE_A[hitBonus], 20);
        } else {
            // For hitBonus 4 and above the clip width is taken from OFFSET_TABLE_A[hitBonus + 1]
            // itself rather than a difference, so the table must still extend one past hitBonus.
            drawClipped(g, 77 + OFFSET_TABLE_B[hitBonus], 32, sceneImages[43], OFFSET_TABLE_A[hitBonus], 0, OFFSET_TABLE_A[hitBonus + 1], 20);
        }
        // Subtracting half the image height centres sceneImages[50] vertically on y 166.
        g.drawImage(sceneImages[50], 77, 166 - sceneImages[50].getHeight() / 2, 20);
        // animFrame picks an 18x9 cell of sceneImages[71]: frame 2 shows source x 36 to 53 at
        // (wobble, wobbleBase).
        drawClipped(g, wobble, wobbleBase, sceneImages[71], animFrame * 18, 0, 18, 9);
        // drawSide comes last, so the side image at barX covers everything else in the backdrop.
        drawSide(g);
    }

    public void drawSide(Graphics g) {
        g.drawImage(sceneImages[39], barX, 0, 20);
    }

    /**
     * The two images move together, the second always 100 px below the first.
     */
    public void drawPair(Graphics g) {
        g.drawImage(sceneImages[48], scrollX, scrollOffset, 20);
        g.drawImage(sceneImages[49], scrollX, scrollOffset + 100, 20);
    }

    /**
     * The marker is drawn at chosenA, chosenB as its top-left corner.
     */
    public void drawMarker(Graphics g) {
        g.drawImage(sceneImages[47], chosenA, chosenB, 20);
    }

    /**
     * The frame is found in two steps: bobPhase indexes FRAME_MAP, and that frame indexes
     * OFFSET_TABLE_C for the source x and OFFSET_TABLE_D for the x shift. For frames below 4 the
     * width is the gap to the next start: frame 2 uses OFFSET_TABLE_C[3] - OFFSET_TABLE_C[2].
     */
    public void drawSpinBar(Graphics g) {
        int srcX = OFFSET_TABLE_C[FRAME_MAP[bobPhase]];
        int srcY = 0;
        int clipHeight = 18;
        int clipWidth;
        if (FRAME_MAP[bobPhase] < 4) {
            clipWidth = OFFSET_TABLE_C[FRAME_MAP[bobPhase] + 1] - OFFSET_TABLE_C[FRAME_MAP[bobPhase]];
        } else {
            clipWidth = OFFSET_TABLE_C[FRAME_MAP[bobPhase]];
        }
        // The strip is always drawn at y 190 and 18 px high, x 5 plus the frame's shift.
        drawClipped(g, 5 + OFFSET_TABLE_D[FRAME_MAP[bobPhase]], 190, sceneImages[40], srcX, srcY, clipWidth, clipHeight);
    }

    /**
     * Two copies of sceneImages[41] sit 10 px apart starting at x 146, each with a 4 px cell of
     * sceneImages[42] below it. The 10 px cell from source x 20 of sceneImages[46] is drawn
     * between them.
     */
    public void drawMeter(Graphics g) {
        g.drawImage(sceneImages[41], 146, 200, 20);
        // ticker << 2 is ticker * 4, so ticker 3 shows source x 12 to 15.
        drawClipped(g, 147, 200 + sceneImages[41].getHeight(), sceneImages[42], ticker << 2, 0, 4, sceneImages[42].getHeight());
        drawClipped(g, 146 + sceneImages[41].getWidth() - 1, 200 + sceneImages[41].getHeight() - sceneImages[46].getHeight(), sceneImages[46], 20, 0, 10, sceneImages[46].getHeight());
        g.drawImage(sceneImages[41], 146 + sceneImages[41].getWidth() + 10, 200, 20);
        drawClipped(g, 146 + sceneImages[41].getWidth() + 10 + 1, 200 + sceneImages[41].getHeight(), sceneImages[42], ticker << 2, 0, 4, sceneImages[42].getHeight());
        g.setColor(9896964);
        // The outline width is twice the image width plus the 10 px gap, so it spans both copies.
        g.drawRect(146, 188, 2 * sceneImages[41].getWidth() + 10, 6);
        // The fill is inset 2 px inside a 6 px high outline; swayCount is its width in pixels and
        // is not bounded here.
        g.fillRect(148, 190, swayCount, 2);
    }

    /**
     * secondTry switches between two bowler sheets, sceneImages[36] cut 46 px high and
     * sceneImages[37] cut 72 px high. Each sheet has its own offset, width, x-shift and y-shift
     * tables, all indexed by bowlerFrame, so every table of the chosen set needs an entry for it.
     */
    public void drawBowler(Graphics g) {
        if (!secondTry) {
            drawClipped(g, bowlerX + RUNUP_SHIFTS[bowlerFrame], bowlerY + PHASE_FRAMES[bowlerFrame], sceneImages[36], RUNUP_OFFSETS[bowlerFrame], 0, RUNUP_WIDTHS[bowlerFrame], 46);
        } else {
            drawClipped(g, bowlerX + TILE_SHIFTS[bowlerFrame], bowlerY + ROW_FRAMES[bowlerFrame], sceneImages[37], TILE_OFFSETS[bowlerFrame], 0, TILE_WIDTHS[bowlerFrame], 72);
        }
    }

    public void drawBatsman(Graphics g) {
        // pointCount selects the sheet itself, and pathLevel indexes the shift and source tables.
        // The width is pathDelta at every level, and the height is always 51.
        drawClipped(g, 66 + pathWidths[pathLevel], 22 + pathFlags[pathLevel], sceneImages[pointCount], pathPoints[pathLevel], 0, pathDelta, 51);
    }

    public void drawBall(Graphics g) {
        // The shadow is drawn first so the ball covers it.
        g.drawImage(sceneImages[45], shadowX, shadowY, 20);
        g.drawImage(sceneImages[44], ballX, ballY, 20);
        // Font and colour are left set on g for whatever draws after this call.
        g.setFont(plainFont8);
        g.setColor(0);
    }

    public void drawBallFrame(Graphics g) {
        // The shadow is drawn for every pathAux value, even when no ball is drawn over it.
        g.drawImage(sceneImages[45], shadowX, shadowY, 20);
        // A negative pathAux draws the plain ball; values 0 to 2 pick a 10 px cell from
        // images[46]; any other value draws no ball.
        if (pathAux < 0) {
            g.drawImage(sceneImages[44], ballX, ballY, 20);
        } else if (pathAux >= 0 && pathAux < 3) {
            drawClipped(g, ballX, ballY, sceneImages[46], pathAux * 10, 0, 10, 10);
        }
    }

    public void drawBanner(Graphics g) {
        // fgIndex picks one column of every LAYOUT table, and rows 0 to 6 of LAYOUT_X and LAYOUT_Y
        // place the layered images 53 to 59 in that column.
        controller.clearScreen(g, 0xffffff);
        g.drawImage(sceneImages[0], 0, 0, 20);
        g.drawImage(sceneImages[5], 154, 20, 20);
        // rowTick selects a 21x26 cell of sceneImages[52]: rowTick 2 shows source x 42 to 62.
        drawClipped(g, LAYOUT_X2[fgIndex], LAYOUT_Y2[fgIndex], sceneImages[52], rowTick * 21, 0, 21, 26);
        if (phase != 22 && phase != 23) {
            g.drawImage(sceneImages[61], 0, 115, 20);
        }
        g.drawImage(sceneImages[53], LAYOUT_X[0][fgIndex], LAYOUT_Y[0][fgIndex], 20);
        // For fgIndex 6, images 54 and 55 are drawn through Sprites with mirror-and-rotate
        // transforms at the same layout slots the plain draws use.
        if (fgIndex == 6) {
            sprite = new Sprite(sceneImages[54]);
            sprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
            sprite.setPosition(LAYOUT_X[1][fgIndex], LAYOUT_Y[1][fgIndex]);
            sprite.paint(g);
            sprite = new Sprite(sceneImages[55]);
            sprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
            sprite.setPosition(LAYOUT_X[2][fgIndex], LAYOUT_Y[2][fgIndex]);
            sprite.paint(g);
        } else {
            g.drawImage(sceneImages[54], LAYOUT_X[1][fgIndex], LAYOUT_Y[1][fgIndex], 20);
            g.drawImage(sceneImages[55], LAYOUT_X[2][fgIndex], LAYOUT_Y[2][fgIndex], 20);
        }
        // The arrow sits between images 55 and 56 in the stacking order, so 56 to 59 can cover it.
        if (specialHit) {
            drawArrow(g);
        }
        g.drawImage(sceneImages[56], LAYOUT_X[3][fgIndex], LAYOUT_Y[3][fgIndex], 20);
        g.drawImage(sceneImages[57], LAYOUT_X[4][fgIndex], LAYOUT_Y[4][fgIndex], 20);
        if (allowInput) {
            drawBadge(g);
        }
        g.drawImage(sceneImages[58], LAYOUT_X[5][fgIndex], LAYOUT_Y[5][fgIndex], 20);
        g.drawImage(sceneImages[59], LAYOUT_X[6][fgIndex], LAYOUT_Y[6][fgIndex], 20);
    }

    public void drawBadge(Graphics g) {
        g.drawImage(sceneImages[51], 85, 26, 20);
    }

    /**
     * LAYOUT_W and LAYOUT_H serve as the x and y position here, indexed by fgIndex. fgIndex 6
     * again uses a transformed Sprite.
     */
    public void drawArrow(Graphics g) {
        if (fgIndex == 6) {
            sprite = new Sprite(sceneImages[60]);
            sprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
            sprite.setPosition(LAYOUT_W[fgIndex], LAYOUT_H[fgIndex]);
            sprite.paint(g);
        } else {
            g.drawImage(sceneImages[60], LAYOUT_W[fgIndex], LAYOUT_H[fgIndex], 20);
        }
    }

    public void drawCleared(Graphics g) {
        // The screen is cleared to a solid colour and only the top bar is added; callers draw the
        // ball on top.
        controller.clearScreen(g, 0x36cecf);
        drawTopBar(g);
    }

    public void drawTitle(Graphics g) {
        // The same 82 px band from source y 74 of sceneImages[38] is tiled at y 0, 82 and 164. The
        // three tiles reach y 246, so the last one is cut off by the 220 px screen.
        drawClipped(g, 0, 0, sceneImages[38], 0, 74, 176, 82);
        drawClipped(g, 0, 82, sceneImages[38], 0, 74, 176, 82);
        drawClipped(g, 0, 164, sceneImages[38], 0, 74, 176, 82);
        g.drawImage(sceneImages[5], 154, 20, 20);
        // sceneImages[70] is placed at half of image 69's width across and below image 4's height
        // plus half of image 69's height.
        g.drawImage(sceneImages[70], sceneImages[69].getWidth() / 2, 38 + sceneImages[4].getHeight() + sceneImages[69].getHeight() / 2, 20);
        g.drawImage(sceneImages[69], 0, sceneImages[69].getHeight() / 2, 20);
    }

    public void drawStatusLine(Graphics g) {
        g.setColor(0);
        g.setFont(boldFont8);
        // Anchor 24 is TOP|RIGHT, so the score/balls text ends at the right edge.
        g.drawString(new StringBuffer().append("").append(score).append("/").append(ballsLeft).toString(), 176, 0, 24);
        // The icon cell from source x 20 of sceneImages[46] sits at x 88, and the wickets text
        // starts 10 px later at 98, just past it.
        drawClipped(g, 88, 0, sceneImages[46], 20, 0, 10, 10);
        g.drawString(new StringBuffer().append(" : ").append(wicketsLeft).toString(), 98, 0, 20);
    }

    public void drawMenu(Graphics g) {
        // The list is drawn over the controller's background and the scrolled image pair.
        controller.drawBackground(g);
        g.setColor(0xff0000);
        drawPair(g);
        drawInfoList(g);
    }

    public void drawInfoList(Graphics g) {
        // miniStep and returnState are tested on their own, so both blocks can draw on the same
        // lines; the balls and wickets lines are always drawn.
        if (miniStep == 4 || miniStep == 9) {
            // Rows sit 25 px apart from y 67 to 167. Each has its glyph label at x 10, a colon at
            // 105 and the value at 107, all drawn through sheet 8.
            drawGlyphs(51, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            // A targetScore of 9999 means there is no target, and it is shown as "xxx".
            if (targetScore == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(52, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                // The second row shows one more than the target: a target of 120 prints "  121".
                drawText(new StringBuffer().append("  ").append(targetScore + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(55, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(score).toString(), 107, 117, 20, 8, g);
        } else if (miniStep == 3 || miniStep == 8) {
            drawGlyphs(50, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(53, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(54, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(score).toString(), 107, 117, 20, 8, g);
        }
        // returnState 14 repeats the labels of miniStep 3 and 8, and 13 repeats those of 4 and 9.
        // When both tests match, the same rows are drawn twice.
        if (returnState == 14) {
            drawGlyphs(50, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(53, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(54, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(score).toString(), 107, 117, 20, 8, g);
        } else if (returnState == 13) {
            drawGlyphs(51, 10, 67, 20, 8, g);
            drawText(":", 105, 67, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 67, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore).toString(), 107, 67, 20, 8, g);
            }
            drawGlyphs(52, 10, 92, 20, 8, g);
            drawText(":", 105, 92, 20, 8, g);
            if (targetScore == 9999) {
                drawText("  xxx", 107, 92, 20, 8, g);
            } else {
                drawText(new StringBuffer().append("  ").append(targetScore + 1).toString(), 107, 92, 20, 8, g);
            }
            drawGlyphs(55, 10, 117, 20, 8, g);
            drawText(":", 105, 117, 20, 8, g);
            drawText(new StringBuffer().append("  ").append(score).toString(), 107, 117, 20, 8, g);
        }
        // The balls and wickets rows follow the same x positions as the rows above.
        drawGlyphs(56, 10, 142, 20, 8, g);
        drawText(":", 105, 142, 20, 8, g);
        drawText(new StringBuffer().append("  ").append(ballsLeft).toString(), 107, 142, 20, 8, g);
        drawGlyphs(57, 10, 167, 20, 8, g);
        drawText(":", 105, 167, 20, 8, g);
        drawText(new StringBuffer().append("  ").append(wicketsLeft).toString(), 107, 167, 20, 8, g);
    }

    /**
     * Anchor 17 is HCENTER|TOP, so both images centre on x 88 and the second is stacked directly
     * under the first by its height.
     */
    public void drawDialogA(Graphics g) {
        controller.drawBackground(g);
        g.drawImage(sceneImages[64], 88, 97, 17);
        g.drawImage(sceneImages[65], 88, 97 + sceneImages[64].getHeight(), 17);
        // With anchor 17, drawGlyphs centres the label at half of 9 px per glyph.
        drawGlyphs(86, 88, 170, 17, 8, g);
    }

    public void drawDialogB(Graphics g) {
        controller.drawBackground(g);
        g.drawImage(sceneImages[66], 88, 97, 17);
        g.drawImage(sceneImages[67], 88, 97 + sceneImages[66].getHeight(), 17);
        // Dialogs B and C place their label at x 93 rather than 88.
        drawGlyphs(87, 93, 170, 17, 8, g);
    }

    public void drawDialogC(Graphics g) {
        controller.drawBackground(g);
        g.drawImage(sceneImages[68], 88, 97, 17);
        drawGlyphs(87, 93, 170, 17, 8, g);
    }

    public void drawByMode(Graphics g) {
        // miniStep selects the mini-game layers; values with no case, such as 7, draw nothing. In
        // most steps runners are drawn before chasers, so chasers cover them.
        switch (miniStep) {
            default:
                break;

            case 0:
                drawTopBar(g);
                drawTarget(g);
                break;

            case 1:
                drawTopBar(g);
                drawTarget(g);
                drawLabels(g);
                break;

            case 2:
                drawTopBar(g);
                drawTarget(g);
                // Step 2 draws every runner regardless of hitFlags.
                for (int i = 0; i < runnerCount; i++) {
                    drawRunner(g, i);
                }

                for (int i = 0; i < chaserCount; i++) {
                    drawChaser(g, i);
                }

                break;

            case 3:
            case 4:
                drawTopBar(g);
                drawTarget(g);
                for (int i = 0; i < runnerCount; i++) {
                    // Only runners whose hitFlags entry is -1 are drawn, so hitFlags needs at
                    // least runnerCount entries.
                    if (hitFlags[i] == -1) {
                        drawRunner(g, i);
                    }
                }

                for (int i = 0; i < chaserCount; i++) {
                    drawChaser(g, i);
                }

                break;

            case 5:
                drawTopBar(g);
                drawTarget(g);
                for (int i = 0; i < runnerCount; i++) {
                    if (hitFlags[i] == -1) {
                        drawRunner(g, i);
                    }
                }

                for (int i = 0; i < chaserCount; i++) {
                    drawChaser(g, i);
                }

                drawFooter(g);
                break;

            case 6:
                drawTopBar(g);
                for (int i = 0; i < runnerCount; i++) {
                    if (hitFlags[i] == -1) {
                        drawRunner(g, i);
                    }
                }

                for (int i = 0; i < chaserCount; i++) {
                    // The chaser at hitIndex uses the alternate image set; every other chaser
                    // keeps its normal images.
                    if (i == hitIndex) {
                        drawChaserAlt(g, hitIndex);
                    } else {
                        drawChaser(g, i);
                    }
                }

                break;

            case 8:
                drawTopBar(g);
                // In steps 8 and 9 the footer is drawn before the runners, so they can cover it;
                // steps 10 and 11 draw it last.
                drawFooter(g);
                for (int i = 0; i < runnerCount; i++) {
                    if (hitFlags[i] == -1) {
                        drawRunner(g, i);
                    }
                }

                for (int i = 0; i < chaserCount; i++) {
                    drawChaser(g, i);
                }

                break;

            case 9:
                drawTopBar(g);
                drawFooter(g);
                for (int i = 0; i < runnerCount; i++) {
                    if (hitFlags[i] == -1) {
                        drawRunner(g, i);
                    }
                }

                // The marker is drawn after the runners and before the chasers, so a chaser can
                // cover it.
                drawRunnerMarker(g, targetIndex);
                for (int i = 0; i < chaserCount; i++) {
                    drawChaser(g, i);
                }

                break;

            case 10:
            case 11:
                drawTopBar(g);
                for (int i = 0; i < runnerCount; i++) {
                    if (hitFlags[i] == -1) {
                        drawRunner(g, i);
                    }
                }

                for (int i = 0; i < chaserCount; i++) {
                    drawChaser(g, i);
                }

                drawFooter(g);
                break;

            case 12:
            case 13:
                // Steps 12 and 13 replace the whole field with the background and a centred icon.
                controller.drawBackground(g);
                drawCenterIcon(g);
                break;
        }
    }

    public void drawTopBar(Graphics g) {
        // Eight tiles 22 px apart cover exactly the 176 px width.
        for (int i = 0; i < 8; i++) {
            g.drawImage(sceneImages[62], i * 22, 0, 20);
        }

    }

    /**
     * Drawn at ballX, ballY as a 7 px high cell targetWidth wide.
     */
    public void drawTarget(Graphics g) {
        // The target frame is found in two steps: pathIndex selects an entry of SEQ, and that
        // entry picks the offset and source x.
        drawClipped(g, ballX + DIR_SEQ[SEQ[pathIndex]], ballY, sceneImages[63], SEQ_STEP[SEQ[pathIndex]], 0, targetWidth, 7);
    }

    /**
     * Same placement as drawPrompt, but the text goes through the system font and drawString
     * instead of the glyph sheet.
     */
    public void drawLabels(Graphics g) {
        g.setColor(0);
        g.setFont(boldFont8);
        drawTableString(38, 88 - (texts[38].length() / 2) - 20, 110, 20, g);
        drawPlainText("...", 88 + (texts[38].length() / 2) + 30, 110, 20, g);
    }

    /**
     * runnerHeading picks the sheet and table pair, and each heading has its own frame array: B
     * for 0, D for 1, C for 2 and E for 3. Headings 0 and 1 share miniGameImages[0]. A heading
     * outside 0 to 3 draws nothing, and every cell is 17 px high and runnerW[i] wide.
     */
    public void drawRunner(Graphics g, int i) {
        if (runnerHeading[i] == 0) {
            drawClipped(g, runnerX[i] + DELTA_A[spriteFrameB[i]], runnerY[i], miniGameImages[0], STEP_BASE_A[spriteFrameB[i]], 0, runnerW[i], 17);
        } else if (runnerHeading[i] == 1) {
            // Kind 1 uses sheet 0 with Sprite.TRANS_MIRROR and subtracts its offset, which mirrors
            // kind 0's layout.
            drawClippedSprite(g, runnerX[i] - DELTA_B[spriteFrameD[i]], runnerY[i], miniGameImages[0], STEP_BASE_B[spriteFrameD[i]], 0, runnerW[i], 17, Sprite.TRANS_MIRROR);
        } else if (runnerHeading[i] == 2) {
            drawClipped(g, runnerX[i] + DELTA_C[spriteFrameC[i]], runnerY[i], miniGameImages[1], STEP_BASE_C[spriteFrameC[i]], 0, runnerW[i], 17);
        } else if (runnerHeading[i] == 3) {
            drawClipped(g, runnerX[i] + DELTA_D[spriteFrameE[i]], runnerY[i], miniGameImages[2], STEP_BASE_D[spriteFrameE[i]], 0, runnerW[i], 17);
        }
    }

    /**
     * The x formulas match drawRunner, so the marker lands on the runner's drawn left edge for the
     * same heading and frame.
     */
    public void drawRunnerMarker(Graphics g, int i) {
        if (runnerHeading[i] == 0) {
            g.drawImage(sceneImages[47], runnerX[i] + DELTA_A[spriteFrameB[i]], runnerY[i], 20);
        } else if (runnerHeading[i] == 1) {
            g.drawImage(sceneImages[47], runnerX[i] - DELTA_B[spriteFrameD[i]], runnerY[i], 20);
        } else if (runnerHeading[i] == 2) {
            g.drawImage(sceneImages[47], runnerX[i] + DELTA_C[spriteFrameC[i]], runnerY[i], 20);
        } else if (runnerHeading[i] == 3) {
            g.drawImage(sceneImages[47], runnerX[i] + DELTA_D[spriteFrameE[i]], runnerY[i], 20);
        }
    }

    private void drawChaser(Graphics g, int i) {
        // Heading 0 draws miniGameImages[4] as is and heading 1 draws it mirrored through a
        // Sprite. Headings 2 and 3 use images 5 and 6, and any other heading draws nothing.
        if (chaserHeading[i] == 0) {
            g.drawImage(miniGameImages[4], chaserX[i], chaserY[i], 20);
        } else if (chaserHeading[i] == 1) {
            sprite = new Sprite(miniGameImages[4]);
            sprite.setTransform(Sprite.TRANS_MIRROR);
            sprite.setPosition(chaserX[i], chaserY[i]);
            sprite.paint(g);
        } else if (chaserHeading[i] == 2) {
            g.drawImage(miniGameImages[5], chaserX[i], chaserY[i], 20);
        } else if (chaserHeading[i] == 3) {
            g.drawImage(miniGameImages[6], chaserX[i], chaserY[i], 20);
        }
    }

    /**
     * The mirroring is the reverse of drawChaser's: heading 0 draws miniGameImages[7] mirrored and
     * heading 1 plain. Images 9 and 8 serve headings 2 and 3.
     */
    public void drawChaserAlt(Graphics g, int i) {
        if (chaserHeading[i] == 0) {
            sprite = new Sprite(miniGameImages[7]);
            sprite.setTransform(Sprite.TRANS_MIRROR);
            sprite.setPosition(chaserX[i], chaserY[i]);
            sprite.paint(g);
        } else if (chaserHeading[i] == 1) {
            g.drawImage(miniGameImages[7], chaserX[i], chaserY[i], 20);
        } else if (chaserHeading[i] == 2) {
            g.drawImage(miniGameImages[9], chaserX[i], chaserY[i], 20);
        } else if (chaserHeading[i] == 3) {
            g.drawImage(miniGameImages[8], chaserX[i], chaserY[i], 20);
        }
    }

    public void drawCenterIcon(Graphics g) {
        // Anchor 3 is HCENTER|VCENTER, so the icon centres on (88, 110), the middle of the 176x220
        // screen.
        g.drawImage(miniGameImages[3], 88, 110, 3);
    }

    public void drawFooter(Graphics g) {
        g.drawImage(miniGameImages[10], 15, 202, 20);
    }

    public void drawMessage(Graphics g) {
        // Step 0 hides the box frame. The frame's three images stack at slidePos, slidePos + 19
        // and slidePos + 37, so changing slidePos slides the whole box.
        if (step != 0) {
            g.drawImage(sceneImages[11], 88, slidePos, 17);
            g.drawImage(sceneImages[12], 88, slidePos + 19, 17);
            g.drawImage(sceneImages[13], 88, slidePos + 19 + 18, 17);
        }
        g.setColor(6049586);
        g.setFont(boldFont8);
        // Text lines go at slidePos + 15 and slidePos + 33. A step with no case shows only the
        // empty box.
        switch (step) {
            default:
                break;

            case 1:
                drawPlainText(texts[90], 88, slidePos + 15, 17, g);
                drawPlainText(new StringBuffer().append(texts[45]).append(" ").append(texts[46]).toString(), 88, slidePos + 15 + 15 + 3, 17, g);
                // The icon is placed above the box at slidePos - 44: with slidePos 100 it is drawn
                // at y 56.
                g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                break;

            case 2:
                drawPlainText(texts[90], 88, slidePos + 15, 17, g);
                drawPlainText(new StringBuffer().append(texts[45]).append(" ").append(texts[47]).toString(), 88, slidePos + 15 + 15 + 3, 17, g);
                g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                break;

            case 5:
                drawTableString(58, 88, slidePos + 15, 17, g);
                drawTableString(59, 88, slidePos + 15 + 15 + 3, 17, g);
                // This icon uses its own lift, slidePos - 47.
                g.drawImage(sceneImages[72], 10, (slidePos + 9) - 56, 20);
                break;

            case 6:
                drawTableString(60, 88, slidePos + 15, 17, g);
                g.drawImage(sceneImages[72], 10, (slidePos + 9) - 56, 20);
                break;

            case 7:
                drawTableString(61, 88, slidePos + 15, 17, g);
                g.drawImage(sceneImages[72], 10, (slidePos + 9) - 56, 20);
                break;

            case 8:
                drawTableString(62, 88, slidePos + 15, 17, g);
                g.drawImage(sceneImages[72], 10, (slidePos + 9) - 56, 20);
                break;

            case 9:
                // Step 9 depends on gameState; in state 15 it draws no text.
                if (gameState == 14) {
                    drawTableString(73, 88, slidePos + 15, 17, g);
                    drawTableString(76, 88, slidePos + 15 + 15 + 3, 17, g);
                } else if (gameState == 13) {
                    drawPlainText(texts[89], 88, slidePos + 15, 17, g);
                    g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                }
                break;

            case 10:
                drawTableString(63, 88, slidePos + 15, 17, g);
                drawTableString(64, 88, slidePos + 15 + 15 + 3, 17, g);
                g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                break;

            case 11:
                drawTableString(80, 88, slidePos + 15, 17, g);
                drawPlainText(new StringBuffer().append("1 ").append(texts[81]).append(" ").append(texts[83]).toString(), 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 12:
                // && binds tighter than ||, so this reads as gameState 13, or gameState 15 with
                // choice 2. The branch below likewise means 14, or 15 with choice 1.
                if (gameState == 13 || gameState == 15 && choice == 2) {
                    drawPlainText(new StringBuffer().append("6 ").append(texts[82]).toString(), 88, slidePos + 15, 17, g);
                } else if (gameState == 14 || gameState == 15 && choice == 1) {
                    drawPlainText(texts[91], 88, slidePos + 15, 17, g);
                    drawPlainText(new StringBuffer().append("6 ").append(texts[82]).toString(), 88, slidePos + 15 + 15 + 3, 17, g);
                    g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                }
                break;

            case 13:
                if (gameState == 13 || gameState == 15 && choice == 2) {
                    drawPlainText(new StringBuffer().append("4 ").append(texts[82]).toString(), 88, slidePos + 15, 17, g);
                } else if (gameState == 14 || gameState == 15 && choice == 1) {
                    drawPlainText(texts[88], 88, slidePos + 15, 17, g);
                    drawPlainText(new StringBuffer().append("4 ").append(texts[82]).toString(), 88, slidePos + 15 + 15 + 3, 17, g);
                    g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                }
                break;

            case 14:
                if (gameState == 13 || gameState == 15 && choice == 2) {
                    drawPlainText(new StringBuffer().append("2 ").append(texts[82]).toString(), 88, slidePos + 15, 17, g);
                } else if (gameState == 14 || gameState == 15 && choice == 1) {
                    drawPlainText(new StringBuffer().append("2 ").append(texts[82]).toString(), 88, slidePos + 15, 17, g);
                    g.drawImage(sceneImages[74], 10, (slidePos + 9) - 53, 20);
                }
                break;

            case 15:
                drawTableString(65, 88, slidePos + 15, 17, g);
                // The second line picks a singular or plural text by whether chaserCount is exactly
                // 1.
                if (chaserCount == 1) {
                    drawTableString(66, 88, slidePos + 15 + 15 + 3, 17, g);
                } else {
                    drawTableString(67, 88, slidePos + 15 + 15 + 3, 17, g);
                }
                break;

            case 16:
                drawTableString(68, 88, slidePos + 15, 17, g);
                drawTableString(69, 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 17:
                drawTableString(70, 88, slidePos + 15, 17, g);
                break;

            case 18:
                drawTableString(71, 88, slidePos + 15, 17, g);
                drawTableString(72, 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 19:
                drawTableString(74, 88, slidePos + 15, 17, g);
                drawTableString(76, 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 20:
                drawTableString(75, 88, slidePos + 15, 17, g);
                drawTableString(76, 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 21:
                drawTableString(77, 88, slidePos + 15, 17, g);
                drawTableString(78, 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 22:
                drawTableString(78, 88, slidePos + 15, 17, g);
                drawTableString(79, 88, slidePos + 15 + 15 + 3, 17, g);
                break;

            case 23:
                drawTableString(84, 88, slidePos + 15, 17, g);
                // The score line switches to colour 0, and its icon is the cell at source x 0 of
                // sceneImages[46], not the x 20 cell used by the status line.
                g.setColor(0);
                g.drawString(new StringBuffer().append("").append(score).append("/").append(ballsLeft).toString(), 128, slidePos + 15 + 15, 17);
                drawClipped(g, 48, slidePos + 15 + 15, sceneImages[46], 0, 0, 10, 10);
                g.drawString(new StringBuffer().append(" : ").append(wicketsLeft).toString(), 58, slidePos + 15 + 15, 20);
                break;

            case 24:
                drawTableString(85, 88, slidePos + 15, 17, g);
                break;
        }
    }

    /**
     * The clip limits drawing to the destination cell, and the image is shifted left and up by the
     * source position. For example, (x 10, y 20, srcX 36, w 18, h 9) draws the image at (-26, 20),
     * so source columns 36 to 53 appear at 10 to 27. The closing reset to the full 176x220 screen
     * also discards any clip the caller had set.
     */
    public void drawClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Same clipping as drawClipped, but through a Sprite so a transform can apply. setPosition
     * places the transformed image's top-left, so srcX counts columns in the transformed, for
     * example mirrored, image.
     */
    public void drawClippedSprite(Graphics g, int x, int y, Image image, int srcX, int srcY, int width, int height, int transform) {
        g.setClip(x, y, width, height);
        sprite = new Sprite(image);
        sprite.setTransform(transform);
        sprite.setPosition(x - srcX, y - srcY);
        sprite.paint(g);
        g.setClip(0, 0, 176, 220);
    }

    /**
     * textData[textIndex] holds glyph codes, laid out on the sheet as 15 columns of 9x25 cells.
     * The anchor is adjusted by a nominal 9 px per glyph, and any anchor not listed, such as 20,
     * is used as TOP|LEFT unchanged.
     */
    public void drawGlyphs(int textIndex, int x, int y, int anchor, int imageIndex, Graphics g) {
        switch (anchor) {
            default:
                break;

            // Anchor 36 is BOTTOM|LEFT: lifting by the 25 px cell height puts the run's bottom on
            // y.
            case 36:
                y -= 25;
                break;

            case 3:
                // Anchor 3 is HCENTER|VCENTER: half the nominal run width is taken off x, and 12,
                // half of 25 rounded down, off y.
                x -= (textData[textIndex].length * 9) / 2;
                y -= 12;
                break;

            case 40:
                // Anchor 40 is RIGHT|BOTTOM: the whole run width of 9 px per glyph is subtracted,
                // so a proportional CHAR_WIDTHS entry can make the run end short of x.
                x -= textData[textIndex].length * 9;
                y -= 25;
                break;

            case 6:
                y -= 12;
                break;

            case 17:
                x -= (textData[textIndex].length * 9) / 2;
                break;

            case 24:
                x -= textData[textIndex].length * 9;
                break;
        }
        for (int i = 0; i < textData[textIndex].length; i++) {
            byte glyph = textData[textIndex][i];
            // Each glyph is clipped to its own 9x25 cell, so neighbouring cells of the sheet stay
            // hidden.
            g.setClip(x, y, 9, 25);
            // the last glyph code stands for a space
            if (glyph == CHARSET.length - 1) {
                // The space code is drawn with drawString instead of the glyph sheet, though it
                // still advances x by its CHAR_WIDTHS entry.
                g.drawString(" ", x - glyph % 15 * 9, y - (glyph / 15) * 25, 20);
            } else {
                // Code 17 sits in column 2, row 1, so the sheet is drawn at (x - 18, y - 25) and
                // its cell at 18..26, 25..49 shows through the clip.
                g.drawImage(sceneImages[imageIndex], x - glyph % 15 * 9, y - (glyph / 15) * 25, 20);
            }
            // x advances by the glyph's CHAR_WIDTHS entry, not by 9, giving proportional spacing
            // inside the run.
            x += CHAR_WIDTHS[glyph];
        }

        g.setClip(0, 0, 176, 220);
    }

    public void drawTableString(int textIndex, int x, int y, int anchor, Graphics g) {
        // Uses whatever font and colour are currently set on g.
        g.drawString(texts[textIndex], x, y, anchor);
    }

    /**
     * Works like drawGlyphs but maps each character of s to a glyph code through CHARSET. The
     * anchor width counts every character of s, including any later skipped for lack of a match.
     */
    public void drawText(String s, int x, int y, int anchor, int imageIndex, Graphics g) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int glyphCount = CHARSET.length;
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
            // Each character is matched by a linear search over CHARSET; a character with no
            // match is skipped entirely and does not advance x.
            for (byte glyph = 0; glyph < glyphCount; glyph++) {
                if (chars[i] != CHARSET[glyph]) {
                    continue;
                }
                g.setClip(x, y, 9, 25);
                // glyph is the matching CHARSET index, so its cell position follows the same
                // 15-column, 9x25 layout as drawGlyphs.
                g.drawImage(sceneImages[imageIndex], x - glyph % 15 * 9, y - (glyph / 15) * 25, 20);
                x += CHAR_WIDTHS[glyph];
                break;
            }

        }

        g.setClip(0, 0, 176, 220);
    }

    public void drawPlainText(String s, int x, int y, int anchor, Graphics g) {
        // Plain drawString with the font and colour already set on g.
        g.drawString(s, x, y, anchor);
    }
}
