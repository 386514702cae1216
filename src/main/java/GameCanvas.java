/*
 * Draws every screen of a 208x208 MIDP game from state inherited from SceneRenderer. paint picks a
 * painter by sceneId: menus and splash pages go to the attached screen object, and game views are
 * composed here. Soft-key labels and a status panel are then layered on top. Game views draw back
 * to front from indexed image and sprite tables, mostly cut from sprite sheets by
 * drawClippedImage, which clips to one cell and then restores the full-screen clip. Text is either
 * bitmap glyphs on a 15-column grid of 9x25 cells or device-font strings, and Nokia DirectGraphics
 * supplies the flipped and rotated draws.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends SceneRenderer
{

  /**
   * Only stores the midlet; screen is taken from it later by attachScreen.
   */
  public GameCanvas(Midlet midlet)
  {
    this.midlet = midlet;
  }

  /**
   * Copies midlet.screen at call time, so it must run after the midlet has built its screen and
   * before paint reaches any scene that delegates to screen. If midlet.screen is replaced later,
   * the new one is not used until this runs again.
   */
  public void attachScreen()
  {
    screen = midlet.screen;
  }

  /**
   * Draws in three passes, in this order so overlays land on top: the scene body chosen by
   * sceneId, then the soft-key labels, then the status panel. Scenes 8 and 9 share a painter, as
   * do 10 and 11. Any sceneId below 3, negatives included, draws the item list, and an unlisted id
   * draws no body.
   */
  public void paint(Graphics g)
  {
    if (sceneId == 8)
    {
      screen.drawSettings(g);
    } else if (sceneId == 9)
    {
      screen.drawSettings(g);
    } else if (sceneId == 10)
    {
      screen.drawDifficulty(g);
    } else if (sceneId == 11)
    {
      screen.drawDifficulty(g);
    } else if (sceneId == 12)
    {
      screen.drawGameSetup(g);
    } else if (sceneId == 13 || sceneId == 14)
    {
      drawScene(g);
    } else if (sceneId == 15)
    {
      drawPlayfield(g);
    } else if (sceneId == 16)
    {
      drawInfoScreen(g);
    } else if (sceneId == 17)
    {
      drawPromptOne(g);
    } else if (sceneId == 18)
    {
      drawPromptTwo(g);
    } else if (sceneId == 19)
    {
      drawPromptThree(g);
    } else if (sceneId == 23)
    {
      screen.drawSplash(g);
    } else if (sceneId == 3)
    {
      screen.drawMainMenu(g);
    } else if (sceneId < 3)
    {
      screen.drawItemList(g);
    } else if (sceneId == 4)
    {
      screen.drawCredits(g);
    } else if (sceneId == 5)
    {
      screen.drawHighScores(g);
    } else if (sceneId == 6)
    {
      screen.drawInfo(g);
    } else if (sceneId == 7)
    {
      drawEmpty(g);
    } else if (sceneId == 21)
    {
      screen.drawLoadingBar(g);
    } else if (sceneId == 20)
    {
      screen.drawPreview(g);
    } else if (sceneId == 22)
    {
      screen.drawLanguageMenu(g);
    }
    // Soft-key labels appear only on these scenes and only while hudState is 0; scenes 3, 7, 11,
    // 13-15 and 20-22 never get them.
    switch (sceneId)
    {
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
      {
        if (hudState == 0)
        {
          drawSoftKeys(g);
        }
        break;
      }
    }
    // The in-game scenes get the message panel over everything already drawn; drawStatus shows
    // nothing when msgState is 0.
    switch (sceneId)
    {
      case 13:
      case 14:
      case 15:
      {
        drawStatus(g);
        break;
      }
    }
  }

  /**
   * A label value of 0 means no label. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so with y
   * 211 both glyph rows occupy y 186..211, the left one starting at x 3 and the right one ending
   * at x 208.
   */
  private void drawSoftKeys(Graphics g)
  {
    if (leftLabel != 0)
    {
      drawTextByIndex(leftLabel, 3, 211, 36, 8, g);
    }
    if (rightLabel != 0)
    {
      drawTextByIndex(rightLabel, 208, 211, 40, 8, g);
    }
  }

  public void drawEmpty(Graphics g)
  {
  }

  /**
   * Composes the game view for layoutState back to front, so later calls cover earlier ones.
   * Layout 11 draws the cursor before the slot and card, whereas 9 and 10 draw it last and only
   * when overlayOn is set. States 1 and 2 show the screen background with the loading line, and 16
   * and 20-24 show the map. A layoutState of 8, or any unlisted value, draws nothing.
   */
  public void drawScene(Graphics g)
  {
    switch (layoutState)
    {
      case 1:
      {
        screen.drawBackground(g);
        drawLoadingText(g);
        break;
      }
      case 2:
      {
        screen.drawBackground(g);
        drawLoadingText(g);
        break;
      }
      case 3:
      case 4:
      case 5:
      {
        drawBackground(g);
        drawScore(g);
        drawSlot(g);
        drawMarker(g);
        break;
      }
      case 6:
      {
        drawBackground(g);
        drawScore(g);
        drawSlot(g);
        drawMarker(g);
        drawIndexedBar(g);
        break;
      }
      case 7:
      {
        drawBackground(g);
        drawScore(g);
        drawSlot(g);
        drawMarker(g);
        drawIndexedBar(g);
        drawMeter(g);
        break;
      }
      case 9:
      case 10:
      {
        drawBackground(g);
        drawScore(g);
        drawMeter(g);
        drawSlot(g);
        drawCard(g);
        if (overlayOn)
        {
          drawCursor(g);
          break;
        }
        break;
      }

      case 11:
      {
        drawBackground(g);
        drawScore(g);
        drawMeter(g);
        drawCursor(g);
        drawSlot(g);
        drawCard(g);
        break;
      }

      case 12:
      {
        drawBackground(g);
        drawCursor(g);
        drawSlot(g);
        drawCard(g);
        break;
      }

      case 13:
      {
        drawBackground(g);
        drawCursor(g);
        drawSlot(g);
        drawCard(g);
        break;
      }

      case 14:
      {
        drawBackground(g);
        drawScore(g);
        drawCursor(g);
        drawSlot(g);
        drawCard(g);
        break;
      }

      case 15:
      {
        drawBackground(g);
        // In play mode 2, sub 1, the marker comes from its state cells instead of the plain marker
        // image.
        if ((playMode == 2) && (playSub == 1))
        {
          drawCursorState(g);
        } else
        {
          drawCursor(g);
        }
        drawSlot(g);
        drawCard(g);
        break;
      }

      case 16:
      {
        drawMap(g);
        if ((playMode == 2) && (playSub == 1))
        {
          drawCursorState(g);
        } else
        {
          drawCursor(g);
        }
        break;
      }

      case 17:
      {
        drawBackdrop(g);
        drawCursor(g);
        break;
      }

      case 18:
      {
        drawTitleScreen(g);
        drawCursor(g);
        break;
      }

      case 19:
      {
        drawBackground(g);
        drawCursor(g);
        drawSlot(g);
        drawCard(g);
        break;
      }

      case 20:
      {
        drawMap(g);
        break;
      }

      case 21:
      {
        drawMap(g);
        break;
      }

      case 22:
      {
        drawMap(g);
        break;
      }

      case 23:
      {
        drawMap(g);
        break;
      }

      case 24:
      {
        drawMap(g);
        break;
      }

      case 25:
      {
        drawBackground(g);
        drawSlot(g);
        drawMarker(g);
        break;
      }

    }
  }

  /**
   * Centres the text roughly on x 104 using the character count of texts[38], then puts a
   * glyph-drawn ellipsis after it. Below, at y 124, it lays one images[3] tile per dotCount side
   * by side at the image's own width; with dotCount 0 no tiles appear.
   */
  public void drawLoadingText(Graphics g)
  {
    g.setColor(0x000000);
    g.setFont(largeBoldFont);
    drawTextByIndex(38, 104 - texts[38].length() / 2 - 20, 104, 20, 8, g);
    drawGlyphString("...", 104 + texts[38].length() / 2 + 30, 104, 20, 8, g);
    for (int i = 0; i < dotCount; i++)
    {
      g.drawImage(images[3], 104 - texts[38].length() / 2 - 40 + i * images[3].getWidth(), 124, 20);
    }
  }

  /**
   * Fills the whole 208x208 area with a flat colour first, so any spot the later images leave
   * uncovered shows that colour.
   */
  public void drawBackground(Graphics g)
  {
    g.setColor(0xE9B65C);
    g.fillRect(0, 0, 208, 208);
    g.drawImage(images[38], 0, 0, 20);
    g.drawImage(images[74], 0, 31, 20);
    // frameEdges holds cell edge positions in images[43], and it needs frameIndex + 1 entries. For
    // frames 0-3 the width is the gap to the next edge, e.g. edges 0 and 30 give a 30-pixel cell;
    // from frame 4 on, the next entry itself is passed as the width.
    if (frameIndex < 4)
    {
      drawClippedImage(g, 94 + frameShiftX[frameIndex], 31, images[43], frameEdges[frameIndex], 0, frameEdges[frameIndex + 1] - frameEdges[frameIndex], 20);
    } else
    {
      drawClippedImage(g, 94 + frameShiftX[frameIndex], 31, images[43], frameEdges[frameIndex], 0, frameEdges[frameIndex + 1], 20);
    }
    g.drawImage(images[50], 94, 161 - images[50].getHeight() / 2, 20);
    // barIndex picks an 18x9 cell from a horizontal strip in images[71]; barIndex 2 shows columns
    // 36..53.
    drawClippedImage(g, barX, barY, images[71], barIndex * 18, 0, 18, 9);
    drawOverlay(g);
  }

  public void drawOverlay(Graphics g)
  {
    g.drawImage(images[39], overlayX, 0, 20);
  }

  public void drawSideImages(Graphics g)
  {
    g.drawImage(images[48], sideX, sideY, 20);
    g.drawImage(images[49], sideX, sideY + 100, 20);
  }

  public void drawMarker(Graphics g)
  {
    g.drawImage(images[47], animX + 17, animY, 20);
  }

  /**
   * slotOrder maps slotIndex to a cell number in images[40], and slotStarts gives that cell's left
   * edge. For cells 0-3 the width is the gap to the next start, while cell 4 and above pass the
   * start value itself as the width. The cell is 18 high and drawn at y 178.
   */
  public void drawIndexedBar(Graphics g)
  {
    int srcX = slotStarts[slotOrder[slotIndex]];
    int srcY = 0;
    int clipHeight = 18;
    int clipWidth;
    if (slotOrder[slotIndex] < 4)
    {
      clipWidth = slotStarts[slotOrder[slotIndex] + 1] - slotStarts[slotOrder[slotIndex]];
    } else
    {
      clipWidth = slotStarts[slotOrder[slotIndex]];
    }
    drawClippedImage(g, 5 + slotShiftX[slotOrder[slotIndex]], 178, images[40], srcX, srcY, clipWidth, clipHeight);
  }

  /**
   * Draws two gauges 10 pixels apart. Each is a frame image with a 4-pixel column of images[42]
   * below it, chosen by meterValue; meterValue 3 shows columns 12..15. Between the gauges sits the
   * third 10-pixel cell of images[46]. Above both, a red outline holds a 2-pixel bar meterWidth
   * pixels long, starting at x 180.
   */
  public void drawMeter(Graphics g)
  {
    g.drawImage(images[41], 178, 188, 20);
    drawClippedImage(g, 179, 188 + images[41].getHeight(), images[42], meterValue << 2, 0, 4, images[42].getHeight());
    drawClippedImage(g, 178 + images[41].getWidth() - 1, 188 + images[41].getHeight() - images[46].getHeight(), images[46], 20, 0, 10, images[46].getHeight());
    g.drawImage(images[41], 178 + images[41].getWidth() + 10, 188, 20);
    drawClippedImage(g, 178 + images[41].getWidth() + 10 + 1, 188 + images[41].getHeight(), images[42], meterValue << 2, 0, 4, images[42].getHeight());
    g.setColor(0x970404);
    g.drawRect(178, 176, 2 * images[41].getWidth() + 10, 6);
    g.fillRect(180, 178, meterWidth, 2);
  }

  /**
   * useAltCard switches between two card sheets, each with its own offset, clip and width tables:
   * images[36] with 46-high cells or images[37] with 72-high cells. cardIndex must be valid for
   * whichever set is in use. The extra 17 shifts the card right of cardX.
   */
  public void drawCard(Graphics g)
  {
    if (!useAltCard)
    {
      drawClippedImage(g, cardX + cardShiftX[cardIndex] + 17, cardY + cardShiftY[cardIndex], images[36], cardClip[cardIndex], 0, cardWidth[cardIndex], 46);
    } else
    {
      drawClippedImage(g, cardX + cardShiftXAlt[cardIndex] + 17, cardY + cardShiftYAlt[cardIndex], images[37], cardClipAlt[cardIndex], 0, cardWidthAlt[cardIndex], 72);
    }
  }

  /**
   * Cuts a 51-high cell, indicatorWidth wide, from the sheet chosen by indicatorImageIndex, placed
   * at (83, 21) plus the per-index offsets.
   */
  public void drawSlot(Graphics g)
  {
    drawClippedImage(g, 83 + indicatorX[indicatorIndex], 21 + indicatorY[indicatorIndex], images[indicatorImageIndex], indicatorClip[indicatorIndex], 0, indicatorWidth, 51);
  }

  /**
   * images[44] is drawn after images[45], so the marker lies over the cursor. The font and colour
   * set afterwards stay on g for whatever draws next.
   */
  public void drawCursor(Graphics g)
  {
    g.drawImage(images[45], cursorX, cursorY, 20);
    g.drawImage(images[44], markerX, markerY, 20);
    g.setFont(smallFont);
    g.setColor(0x000000);

  }

  /**
   * markerState below 0 shows the whole marker image. A value of 0, 1 or 2 picks a 10x10 cell of
   * images[46] at x offset markerState*10, and 3 or more draws only the cursor image.
   */
  public void drawCursorState(Graphics g)
  {
    g.drawImage(images[45], cursorX, cursorY, 20);
    if (markerState < 0)
    {
      g.drawImage(images[44], markerX, markerY, 20);
      return;
    }
    if (markerState >= 0 && markerState < 3)
    {
      drawClippedImage(g, markerX, markerY, images[46], markerState * 10, 0, 10, 10);
    }
  }

  /**
   * Stacks map layers whose positions come from slotXs[layer][iconIndex], so each iconIndex has
   * its own layout. The optional layers are placed by drawing order: the icon between layers 2 and
   * 3, and the badge between layers 4 and 5, so later layers cover them.
   */
  public void drawMap(Graphics g)
  {
    screen.fillScreen(g, 0xffffff);
    g.drawImage(images[0], 0, 0, 20);
    g.drawImage(images[5], 186, 19, 20);
    // iconFrame selects a 21x26 animation cell; frame 2 starts at column 42.
    drawClippedImage(g, iconXs[iconIndex], iconYs[iconIndex], images[52], iconFrame * 21, 0, 21, 26);
    g.drawImage(images[61], 0, 109, 20);
    g.drawImage(images[53], slotXs[0][iconIndex], slotYs[0][iconIndex], 20);
    // Layout 6 draws layers 1 and 2 through DirectGraphics, rotated 270 and 90 degrees, instead of
    // with a plain draw; drawIcon follows the same rule.
    if (iconIndex == 6)
    {
      directGraphics = DirectUtils.getDirectGraphics(g);
      directGraphics.drawImage(images[54], slotXs[1][iconIndex], slotYs[1][iconIndex], 20, DirectGraphics.ROTATE_270);
      directGraphics.drawImage(images[55], slotXs[2][iconIndex], slotYs[2][iconIndex], 20, DirectGraphics.ROTATE_90);
    } else
    {
      g.drawImage(images[54], slotXs[1][iconIndex], slotYs[1][iconIndex], 20);
      g.drawImage(images[55], slotXs[2][iconIndex], slotYs[2][iconIndex], 20);
    }
    if (hasIcon)
    {
      drawIcon(g);
    }
    g.drawImage(images[56], slotXs[3][iconIndex], slotYs[3][iconIndex], 20);
    g.drawImage(images[57], slotXs[4][iconIndex], slotYs[4][iconIndex], 20);
    if (hasBadge)
    {
      drawBadge(g);
    }
    g.drawImage(images[58], slotXs[5][iconIndex], slotYs[5][iconIndex], 20);
    g.drawImage(images[59], slotXs[6][iconIndex], slotYs[6][iconIndex], 20);
  }

  public void drawBadge(Graphics g)
  {
    g.drawImage(images[51], 85, 25, 20);
  }

  public void drawIcon(Graphics g)
  {
    if (iconIndex == 6)
    {
      directGraphics = DirectUtils.getDirectGraphics(g);
      directGraphics.drawImage(images[60], pointXs[iconIndex], pointYs[iconIndex], 20, DirectGraphics.ROTATE_90);
    } else
    {
      g.drawImage(images[60], pointXs[iconIndex], pointYs[iconIndex], 20);
    }
  }

  public void drawBackdrop(Graphics g)
  {
    screen.fillScreen(g, 0x36CECF);
    drawTopRow(g);
  }

  /**
   * Tiles the same 82-pixel strip, taken from y 70 of images[38], three times down the screen at y
   * 0, 82 and 164.
   */
  public void drawTitleScreen(Graphics g)
  {
    drawClippedImage(g, 0, 0, images[38], 0, 70, 208, 82);
    drawClippedImage(g, 0, 82, images[38], 0, 70, 208, 82);
    drawClippedImage(g, 0, 164, images[38], 0, 70, 208, 82);
    g.drawImage(images[5], 186, 19, 20);
    // These positions are derived from the loaded sizes of images[69] and images[4], so swapping
    // those images moves the title layers.
    g.drawImage(images[70], images[69].getWidth() / 2, 36 + images[4].getHeight() + images[69].getHeight() / 2, 20);
    g.drawImage(images[69], 0, images[69].getHeight() / 2, 20);
  }

  /**
   * Anchor 24 is TOP|RIGHT, so the score/maxScore text ends at x 203 whatever its length. The
   * lives count follows a life-icon cell drawn at x 104.
   */
  public void drawScore(Graphics g)
  {
    g.setColor(0x86060F);
    g.setFont(smallBoldFont);
    g.drawString("" + score + "/" + maxScore, 203, 0, 24);
    drawClippedImage(g, 104, 5, images[46], 20, 0, 10, 10);
    g.drawString(" : " + lives, 114, 0, 20);
  }

  public void drawInfoScreen(Graphics g)
  {
    screen.drawBackground(g);
    g.setColor(0xff0000);
    drawSideImages(g);
    drawStatsTable(g);
  }

  /**
   * Rows are 25 pixels apart to match the glyph height; each row is a label, a colon at x 105 and
   * a value at x 107. gameMode and gameSub decide the labels of the first three rows, and other
   * combinations draw only the maxScore and lives rows. A level of 9999 prints xxx on both level
   * rows; otherwise the second row shows level + 1, so level 4 prints 4 and 5.
   */
  public void drawStatsTable(Graphics g)
  {
    if (gameMode == 14 || (gameMode == 15 && gameSub == 1))
    {
      drawTextByIndex(50, 10, 64, 20, 8, g);
      drawGlyphString(":", 105, 64, 20, 8, g);
      if (level == 9999)
      {
        drawGlyphString("  xxx", 107, 64, 20, 8, g);
      } else
      {
        drawGlyphString("  " + level, 107, 64, 20, 8, g);
      }
      drawTextByIndex(53, 10, 89, 20, 8, g);
      drawGlyphString(":", 105, 89, 20, 8, g);
      if (level == 9999)
      {
        drawGlyphString("  xxx", 107, 89, 20, 8, g);
      } else
      {
        drawGlyphString("  " + (level + 1), 107, 89, 20, 8, g);
      }
      drawTextByIndex(54, 10, 114, 20, 8, g);
      drawGlyphString(":", 105, 114, 20, 8, g);
      drawGlyphString("  " + score, 107, 114, 20, 8, g);
    } else if (gameMode == 13 || (gameMode == 15 && gameSub == 2))
    {
      drawTextByIndex(51, 10, 64, 20, 8, g);
      drawGlyphString(":", 105, 64, 20, 8, g);
      if (level == 9999)
      {
        drawGlyphString("  xxx", 107, 64, 20, 8, g);
      } else
      {
        drawGlyphString("  " + level, 107, 64, 20, 8, g);
      }
      drawTextByIndex(52, 10, 89, 20, 8, g);
      drawGlyphString(":", 105, 89, 20, 8, g);
      if (level == 9999)
      {
        drawGlyphString("  xxx", 107, 89, 20, 8, g);
      } else
      {
        drawGlyphString("  " + (level + 1), 107, 89, 20, 8, g);
      }
      drawTextByIndex(55, 10, 114, 20, 8, g);
      drawGlyphString(":", 105, 114, 20, 8, g);
      drawGlyphString("  " + score, 107, 114, 20, 8, g);
    }
    drawTextByIndex(56, 10, 139, 20, 8, g);
    drawGlyphString(":", 105, 139, 20, 8, g);
    drawGlyphString("  " + maxScore, 107, 139, 20, 8, g);
    drawTextByIndex(57, 10, 164, 20, 8, g);
    drawGlyphString(":", 105, 164, 20, 8, g);
    drawGlyphString("  " + lives, 107, 164, 20, 8, g);
  }

  /**
   * Stacks images[65] directly under images[64], both centred on x 104 (anchor 17 is TOP|HCENTER),
   * with a glyph caption below at y 158.
   */
  public void drawPromptOne(Graphics g)
  {
    screen.drawBackground(g);
    g.drawImage(images[64], 104, 92, 17);
    g.drawImage(images[65], 104, 92 + images[64].getHeight(), 17);
    drawTextByIndex(86, 104, 158, 17, 8, g);
  }

  public void drawPromptTwo(Graphics g)
  {
    screen.drawBackground(g);
    g.drawImage(images[66], 104, 92, 17);
    g.drawImage(images[67], 104, 92 + images[66].getHeight(), 17);
    drawTextByIndex(87, 109, 158, 17, 8, g);
  }

  public void drawPromptThree(Graphics g)
  {
    screen.drawBackground(g);
    g.drawImage(images[68], 104, 92, 17);
    drawTextByIndex(87, 109, 158, 17, 8, g);
  }

  /**
   * Draws items before blocks, so blocks cover items. From state 3 on, only items whose itemLink
   * is -1 are drawn. State 6 uses the alternate sprite for the block at focusIndex, and state 9
   * puts the marker image on item overlayIndex. States 12-13 show only the screen background and a
   * centred mark; state 7 and unlisted values draw nothing.
   */
  public void drawPlayfield(Graphics g)
  {
    switch (pageState)
    {
      case 0:
      {
        drawTopRow(g);
        drawHeader(g);
        break;
      }

      case 1:
      {
        drawTopRow(g);
        drawHeader(g);
        drawHint(g);
        break;
      }

      case 2:
      {
        drawTopRow(g);
        drawHeader(g);

        for (int i = 0; i < itemCount; i++)
        {
          drawEntity(g, i);
        }

        for (int i = 0; i < enemyCount; i++)
        {
          drawBlock(g, i);
        }
        break;
      }

      case 3:
      case 4:
      {
        drawTopRow(g);
        drawHeader(g);
        for (int i = 0; i < itemCount; i++)
        {
          if (itemLink[i] == -1)
          {
            drawEntity(g, i);
          }
        }
        for (int i = 0; i < enemyCount; i++)
        {
          drawBlock(g, i);
        }
        break;
      }

      case 5:
      {
        drawTopRow(g);
        drawHeader(g);
        for (int i = 0; i < itemCount; i++)
        {
          if (itemLink[i] == -1)
          {
            drawEntity(g, i);
          }
        }
        for (int i = 0; i < enemyCount; i++)
        {
          drawBlock(g, i);
        }
        drawBottomMarkImage(g);
        break;
      }

      case 6:
      {
        drawTopRow(g);
        for (int i = 0; i < itemCount; i++)
        {
          if (itemLink[i] == -1)
          {
            drawEntity(g, i);
          }
        }
        for (int i = 0; i < enemyCount; i++)
        {
          if (i == focusIndex)
          {
            drawBlockAlt(g, focusIndex);
          } else
          {

            drawBlock(g, i);
          }
        }
        break;
      }

      case 8:
      {
        drawTopRow(g);
        drawBottomMarkImage(g);
        for (int i = 0; i < itemCount; i++)
        {
          if (itemLink[i] == -1)
          {
            drawEntity(g, i);

          }
        }
        for (int i = 0; i < enemyCount; i++)
        {
          drawBlock(g, i);

        }
        break;
      }

      case 9:
      {
        drawTopRow(g);
        drawBottomMarkImage(g);
        for (int i = 0; i < itemCount; i++)
        {
          if (itemLink[i] == -1)
          {
            drawEntity(g, i);

          }
        }
        drawEntityIcon(g, overlayIndex);
        for (int i = 0; i < enemyCount; i++)
        {
          drawBlock(g, i);

        }
        break;
      }

      case 10:
      case 11:
      {
        drawTopRow(g);
        for (int i = 0; i < itemCount; i++)
        {
          if (itemLink[i] == -1)
          {
            drawEntity(g, i);

          }
        }
        for (int i = 0; i < enemyCount; i++)
        {
          drawBlock(g, i);

        }
        drawBottomMarkImage(g);
        break;
      }

      case 12:
      case 13:
      {
        screen.drawBackground(g);
        drawCenterMark(g);
        break;
      }
    }
  }

  /**
   * Ten 22-pixel tiles cover x 0..219, enough to span the 208 width.
   */
  public void drawTopRow(Graphics g)
  {
    for (int i = 0; i < 9 + 1; i++)
    {
      g.drawImage(images[62], i * 22, 0, 20);
    }
  }

  /**
   * charOrder maps slotNumber to a cell in images[63]. The 7-high cell is barWidth wide and drawn
   * at the marker position plus that cell's x offset.
   */
  public void drawHeader(Graphics g)
  {
    drawClippedImage(g, markerX + offsetXs[charOrder[slotNumber]], markerY, images[63], barClip[charOrder[slotNumber]], 0, barWidth, 7);
  }

  /**
   * Same layout as drawLoadingText, but with the device font instead of glyphs and without the dot
   * tiles.
   */
  public void drawHint(Graphics g)
  {
    g.setColor(0x000000);
    g.setFont(smallBoldFont);
    drawStringResource(38, 104 - texts[38].length() / 2 - 20, 104, 20, g);
    drawString("...", 104 + texts[38].length() / 2 + 30, 104, 20, g);
  }

  /**
   * kinds[i] selects both the sheet and the tables for item i. Kinds 0, 2 and 3 use sprites[0],
   * [1] and [2] with their own offset and clip tables. Kind 1 draws sprites[0] mirrored through
   * DirectGraphics.FLIP_HORIZONTAL and subtracts its offset instead of adding it. Cells are
   * widths[i] wide and 17 high, and any other kind draws nothing.
   */
  public void drawEntity(Graphics g, int i)
  {
    if (kinds[i] == 0)
    {
      drawClippedImage(g, baseXs[i] + offsetTable[offsetIdx[i]], baseYs[i], sprites[0], clipTable[offsetIdx[i]], 0, widths[i], 17);
      return;
    }
    if (kinds[i] == 1)
    {
      drawClippedImageDirect(g, baseXs[i] - offsetTable2[offsetIdx2[i]], baseYs[i], sprites[0], flippedClipTable[offsetIdx2[i]], 0, widths[i], 17, DirectGraphics.FLIP_HORIZONTAL);
      return;
    }
    if (kinds[i] == 2)
    {
      drawClippedImage(g, baseXs[i] + offsetTable3[offsetIdx3[i]], baseYs[i], sprites[1], clipTable2[offsetIdx3[i]], 0, widths[i], 17);
      return;
    }
    if (kinds[i] == 3)
    {
      drawClippedImage(g, baseXs[i] + offsetTable4[offsetIdx4[i]], baseYs[i], sprites[2], clipTable3[offsetIdx4[i]], 0, widths[i], 17);
    }
  }

  /**
   * Places images[47] at the same position drawEntity uses for that item's kind, so the marker
   * lines up with the item.
   */
  public void drawEntityIcon(Graphics g, int i)
  {
    if (kinds[i] == 0)
    {
      g.drawImage(images[47], baseXs[i] + offsetTable[offsetIdx[i]], baseYs[i], 20);
      return;
    }
    if (kinds[i] == 1)
    {
      g.drawImage(images[47], baseXs[i] - offsetTable2[offsetIdx2[i]], baseYs[i], 20);
      return;
    }
    if (kinds[i] == 2)
    {
      g.drawImage(images[47], baseXs[i] + offsetTable3[offsetIdx3[i]], baseYs[i], 20);
      return;
    }
    if (kinds[i] == 3)
    {
      g.drawImage(images[47], baseXs[i] + offsetTable4[offsetIdx4[i]], baseYs[i], 20);
    }
  }

  /**
   * kinds2[i] picks the block sprite: kinds 0 and 1 share sprites[4], with 1 mirrored, while 2 and
   * 3 use sprites[5] and [6]. Other values draw nothing.
   */
  private void drawBlock(Graphics g, int i)
  {
    if (kinds2[i] == 0)
    {
      g.drawImage(sprites[4], xs2[i], ys2[i], 20);
      return;
    }
    if (kinds2[i] == 1)
    {
      directGraphics = DirectUtils.getDirectGraphics(g);
      directGraphics.drawImage(sprites[4], xs2[i], ys2[i], 20, DirectGraphics.FLIP_HORIZONTAL);
      return;
    }
    if (kinds2[i] == 2)
    {
      g.drawImage(sprites[5], xs2[i], ys2[i], 20);
      return;
    }
    if (kinds2[i] == 3)
    {
      g.drawImage(sprites[6], xs2[i], ys2[i], 20);
    }
  }

  /**
   * Works like drawBlock for the focused block but with sprites[7..9]. Here kind 0 is the flipped
   * one and kind 1 is unflipped, and kind 2 takes sprites[9] while kind 3 takes sprites[8].
   */
  public void drawBlockAlt(Graphics g, int i)
  {
    if (kinds2[i] == 0)
    {
      directGraphics = DirectUtils.getDirectGraphics(g);
      directGraphics.drawImage(sprites[7], xs2[i], ys2[i], 20, DirectGraphics.FLIP_HORIZONTAL);
      return;
    }
    if (kinds2[i] == 1)
    {
      g.drawImage(sprites[7], xs2[i], ys2[i], 20);
      return;
    }
    if (kinds2[i] == 2)
    {
      g.drawImage(sprites[9], xs2[i], ys2[i], 20);
      return;
    }
    if (kinds2[i] == 3)
    {
      g.drawImage(sprites[8], xs2[i], ys2[i], 20);
    }
  }

  public void drawCenterMark(Graphics g)
  {
    // Anchor 3 is HCENTER|VCENTER, centring the sprite on (104, 104).
    g.drawImage(sprites[3], 104, 104, 3);
  }

  public void drawBottomMarkImage(Graphics g)
  {
    g.drawImage(sprites[10], 15, 190, 20);
  }

  /**
   * A nonzero msgState draws a three-piece panel centred on x 104, with pieces at msgY, msgY+19
   * and msgY+37. Text lines go at msgY+14 and msgY+29, and the side image at x 10 sits above the
   * panel at msgY-44 or msgY-47. States 3 and 4 show an empty panel.
   */
  public void drawStatus(Graphics g)
  {
    if (msgState != 0)
    {
      g.drawImage(images[11], 104, msgY, 17);
      g.drawImage(images[12], 104, msgY + 19, 17);
      g.drawImage(images[13], 104, msgY + 19 + 18, 17);
    }
    g.setColor(0x5C4F32);
    g.setFont(smallBoldFont);
    switch (msgState)
    {
      case 1:
      {
        drawString(texts[90], 104, msgY + 14, 17, g);
        drawString("" + texts[45] + " " + texts[46], 104, msgY + 14 + 9 + 6, 17, g);
        g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        break;
      }
      case 2:
      {
        drawString(texts[90], 104, msgY + 14, 17, g);
        drawString("" + texts[45] + " " + texts[47], 104, msgY + 14 + 9 + 6, 17, g);
        g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        break;
      }
      case 5:
      {
        drawStringResource(58, 104, msgY + 14, 17, g);
        drawStringResource(59, 104, msgY + 14 + 9 + 6, 17, g);
        g.drawImage(images[72], 10, msgY + 9 - 56, 20);
        break;
      }
      case 6:
      {
        drawStringResource(60, 104, msgY + 14, 17, g);
        g.drawImage(images[72], 10, msgY + 9 - 56, 20);
        break;
      }
      case 7:
      {
        drawStringResource(61, 104, msgY + 14, 17, g);
        g.drawImage(images[72], 10, msgY + 9 - 56, 20);
        break;
      }
      case 8:
      {
        drawStringResource(62, 104, msgY + 14, 17, g);
        g.drawImage(images[72], 10, msgY + 9 - 56, 20);
        break;
      }
      case 10:
      {
        drawStringResource(63, 104, msgY + 14, 17, g);
        drawStringResource(64, 104, msgY + 14 + 9 + 6, 17, g);
        g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        break;
      }
      case 11:
      {
        drawStringResource(80, 104, msgY + 14, 17, g);
        drawString("" + (1) + " " + texts[81] + " " + texts[83], 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }
      // States 12 to 14 print the counts 6, 4 and 2 before texts[82]. Wording and layout depend on
      // sceneId, and for scene 15 on gameSub; other combinations leave the panel empty.
      case 12:
      {
        if (sceneId == 13 || (sceneId == 15 && gameSub == 2))
        {
          drawString("6 " + texts[82], 104, msgY + 14, 17, g);
        } else if (sceneId == 14 || (sceneId == 15 && gameSub == 1))
        {
          drawString(texts[91], 104, msgY + 14, 17, g);
          drawString("6 " + texts[82], 104, msgY + 14 + 9 + 6, 17, g);
          g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        }
        break;
      }
      case 13:
      {
        if (sceneId == 13 || (sceneId == 15 && gameSub == 2))
        {
          drawString("4 " + texts[82], 104, msgY + 14, 17, g);
        } else if (sceneId == 14 || (sceneId == 15 && gameSub == 1))
        {
          drawString(texts[88], 104, msgY + 14, 17, g);
          drawString("4 " + texts[82], 104, msgY + 14 + 9 + 6, 17, g);
          g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        }
        break;
      }
      case 14:
      {
        if (sceneId == 13 || (sceneId == 15 && gameSub == 2))
        {
          drawString("2 " + texts[82], 104, msgY + 14, 17, g);
        } else if (sceneId == 14 || (sceneId == 15 && gameSub == 1))
        {
          drawString("2 " + texts[82], 104, msgY + 14, 17, g);
          g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        }
        break;
      }
      case 15:
      {
        drawStringResource(65, 104, msgY + 14, 17, g);
        // An enemyCount of exactly 1 selects resource 66; any other count, zero included, selects
        // 67.
        if (enemyCount == 1)
        {
          drawStringResource(66, 104, msgY + 14 + 9 + 6, 17, g);
          break;
        } else
        {
          drawStringResource(67, 104, msgY + 14 + 9 + 6, 17, g);
        }
        break;
      }

      case 16:
      {
        drawStringResource(68, 104, msgY + 14, 17, g);
        drawStringResource(69, 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }

      case 17:
      {
        drawStringResource(70, 104, msgY + 14, 17, g);
        break;
      }

      case 18:
      {
        drawStringResource(71, 104, msgY + 14, 17, g);
        drawStringResource(72, 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }

      case 19:
      {
        drawStringResource(74, 104, msgY + 14, 17, g);
        drawStringResource(76, 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }

      case 20:
      {
        drawStringResource(75, 104, msgY + 14, 17, g);
        drawStringResource(76, 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }
      case 21:
      {
        drawStringResource(77, 104, msgY + 14, 17, g);
        drawStringResource(78, 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }

      case 22:
      {
        drawStringResource(78, 104, msgY + 14, 17, g);
        drawStringResource(79, 104, msgY + 14 + 9 + 6, 17, g);
        break;
      }

      // Repeats the score line inside the panel in red. Anchor 17 centres score/maxScore on x 144,
      // while the life cell and lives count sit to its left at x 64 and 74.
      case 23:
      {
        drawStringResource(84, 104, msgY + 14, 17, g);
        g.setColor(0xff0000);
        g.drawString("" + score + "/" + maxScore, 144, msgY + 14 + 9 + 5, 17);
        drawClippedImage(g, 64, msgY + 14 + 9 + 9, images[46], 20, 0, 10, 10);
        g.drawString(" : " + lives, 74, msgY + 14 + 9 + 5, 20);
        break;
      }

      case 24:
      {
        drawStringResource(85, 104, msgY + 14, 17, g);
        break;
      }

      // Scenes 14 and 13 get different lines; on any other scene, state 9 draws only the panel.
      case 9:
      {
        if (sceneId == 14)
        {
          drawStringResource(73, 104, msgY + 14, 17, g);
          drawStringResource(76, 104, msgY + 14 + 9 + 6, 17, g);
        } else if (sceneId == 13)
        {
          drawString(texts[89], 104, msgY + 14, 17, g);
          g.drawImage(images[73], 10, msgY + 9 - 53, 20);
        }
        break;
      }

    }
  }

  /**
   * Draws one cell of a sprite sheet: it clips to the destination rectangle and draws the whole
   * image shifted by the cell offset, so only the cell falls inside the clip. It then resets the
   * clip to the full 208x208 area. For example, x 5, offX 36 and w 18 draw the image at -31 and
   * show its columns 36..53. Any clip a caller set beforehand is lost.
   */
  public void drawClippedImage(Graphics g, int x, int y, Image image, int offX, int offY, int w, int h)
  {
    g.setClip(x, y, w, h);
    g.drawImage(image, x - offX, y - offY, 20);
    g.setClip(0, 0, 208, 208);
  }

  /**
   * Same as drawClippedImage, but the draw goes through DirectGraphics with the given transform.
   * The clip set on g still limits it, and directGraphics is refreshed from g on every call.
   */
  public void drawClippedImageDirect(Graphics g, int x, int y, Image image, int offX, int offY, int w, int h, int transform)
  {
    g.setClip(x, y, w, h);
    directGraphics = DirectUtils.getDirectGraphics(g);
    directGraphics.drawImage(image, x - offX, y - offY, 20, transform);
    g.setClip(0, 0, 208, 208);
  }

  /**
   * Lays out the pre-encoded glyph codes in glyphs[id] from the sheet images[imageIndex]. Anchors
   * 3, 17 and 24 shift x by half or all of count*9, and anchors 3, 6, 36 and 40 shift y; five
   * glyphs with anchor 17 at x 104 start at 82. Any other anchor leaves the point as given.
   */
  public void drawTextByIndex(int id, int x, int y, int align, int imageIndex, Graphics g)
  {
    // Shift the origin by the anchor; each glyph cell in the font image is 9x25
    switch (align)
    {
      case 3:
      {
        x = x - glyphs[id].length * 9 / 2;
        y -= 12;
        break;
      }

      case 6:
      {
        y -= 12;
        break;
      }

      case 17:
      {
        x = x - glyphs[id].length * 9 / 2;
        break;
      }

      case 24:
      {
        x -= glyphs[id].length * 9;
        break;
      }

      case 36:
      {
        y -= 25;
        break;
      }

      case 40:
      {
        x -= glyphs[id].length * 9;
        y -= 25;
        break;
      }

      default:
      {
        break;
      }
    }
    // Each code sits at column code % 15 and row code / 15 of the sheet, so code 17 is at (18, 25)
    // in the image. The pen then moves by glyphAdvance[code], which can differ from the 9-pixel
    // width used for alignment.
    for (int i = 0; i < glyphs[id].length; i++)
    {
      byte code = glyphs[id][i];
      g.setClip(x, y, 9, 25);
      // The last charset entry is not taken from the sheet; it is drawn as a blank device-font
      // string inside the cell's clip.
      if (code == charset.length - 1)
      {
        g.drawString(" ", x - code % 15 * 9, y - code / 15 * 25, 20);
      } else
      {
        g.drawImage(images[imageIndex], x - code % 15 * 9, y - code / 15 * 25, 20);
      }
      x += glyphAdvance[code];
    }

    g.setClip(0, 0, 208, 208);
  }

  public void drawStringResource(int id, int x, int y, int align, Graphics g)
  {
    g.drawString(texts[id], x, y, align);
  }

  /**
   * Same layout as drawTextByIndex, but for a literal string: each character is found in charset
   * by linear search, and its index is used as the glyph code. A character not in charset draws
   * nothing and does not advance x, but it still counts toward the alignment width.
   */
  public void drawGlyphString(String s, int x, int y, int align, int imageIndex, Graphics g)
  {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int glyphCount = charset.length;
    switch (align)
    {
      case 3:
      {
        x = x - length * 9 / 2;
        y -= 12;
        break;
      }

      case 6:
      {
        y -= 12;
        break;
      }

      case 17:
      {
        x = x - length * 9 / 2;
        break;
      }

      case 24:
      {
        x -= length * 9;
        break;
      }

      case 36:
      {
        y -= 25;
        break;
      }

      case 40:
      {
        x -= length * 9;
        y -= 25;
        break;
      }

      default:
      {
        break;
      }
    }
    for (int i = 0; i < length; i++)
    {
      for (byte glyph = 0; glyph < glyphCount; glyph++)
      {
        if (chars[i] != charset[glyph])
        {
          continue;
        }
        g.setClip(x, y, 9, 25);
        g.drawImage(images[imageIndex], x - glyph % 15 * 9, y - glyph / 15 * 25, 20);
        x += glyphAdvance[glyph];
        break;
      }

    }

    g.setClip(0, 0, 208, 208);
  }

  /**
   * Thin wrapper over Graphics.drawString; the caller sets the font and colour on g beforehand.
   */
  public void drawString(String s, int x, int y, int align, Graphics g)
  {
    g.drawString(s, x, y, align);
  }

  /**
   * System-face device fonts in large, medium and small sizes, plain and bold, created once and
   * shared by all instances.
   */
  public static final Font largeFont = Font.getFont(0, 0, 16);
  public static final Font largeBoldFont = Font.getFont(0, 1, 16);
  public static final Font mediumFont = Font.getFont(0, 0, 0);
  public static final Font mediumBoldFont = Font.getFont(0, 1, 0);
  public static final Font smallFont = Font.getFont(0, 0, 8);
  public static final Font smallBoldFont = Font.getFont(0, 1, 8);
  /**
   * Shared handle refreshed from the current Graphics before every DirectGraphics draw, so it only
   * applies within the paint that set it.
   */
  public DirectGraphics directGraphics;
}
