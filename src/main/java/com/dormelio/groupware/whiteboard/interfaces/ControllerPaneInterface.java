/*
 * Declares what a whiteboard controller pane offers the rest of the client: moving between screens
 * and groups, tracking the current and pending screen, managing active tools, and handling
 * repaint, focus, cursor and key input. Only method signatures appear here, so callers rely on
 * whatever implementation the context returns from getController().
 */
package com.dormelio.groupware.whiteboard.interfaces;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.jinx.ClientList;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public interface ControllerPaneInterface {
    
    /**
     * Commands treat this result as the current screen: findScreenInCurrentGroup returns it for an
     * empty key and otherwise starts its search from its parent or its root.
     */
    public ScreenModel getScreen();
    public boolean canNavigate();
    public void onGotoScreen(final Long screenUID);
    public void gotoConferenceScreen(final Long suid);
    /**
     * ChangeWhiteboardScreenCmd calls this with the found screen's object ID and false, and only
     * after its screen lookup succeeds.
     */
    public void gotoUIScreen(final Long pendingUID, boolean limit);
    public void changeGroup(final Short groupID, final Short rootGroupID, final Short targetGroupID);
    public void postNavigator(boolean active);
    public void postScreenNavigator(boolean active);
    public void noteActivity( Short clientID, WBNode node );
    public void screenNameChanged(final ScreenModel scr);
    public void evaluateScreenChange();
    public void setSize();
    public void setControllerTitle(String text);
    public Long getPendingScreenUID();
    public void setPendingScreenUID(final Long uid);
    public void createdPeer(ScreenModel scr);
    public AbstractToolModel getToolCreche();
    public void setToolCreche(AbstractToolModel tool);
    public void setChair();
    public void setClientList(ClientList clients);
    public void setFollowInstructor(boolean state);
    /**
     * When this returns true while online, ChangeWhiteboardScreenCmd requires the caller to be the
     * chair before it changes screens.
     */
    public boolean isFollowInstructorSelected();
    public boolean isRoamSelected();
    public boolean isProprietary();
    public void moveToolOnScreen(WBNode word, boolean shift);
    public void postNewScreenDialog(final Component parent, final ScreenModel[] dests);
    public boolean isRightButton(boolean button3Pressed, MouseEvent evt);
    public void consumeRightButton();
    public void setCanvasCursor(Cursor cursor);
    public void requestFocus();
    public void repaint();
    public void repaint(Object tag);
    public void repaint(int x, int y, int width, int height);
    public void repaint(Rectangle r);
    public void processScaleChange();
    public void setToolSlipTool(AbstractToolModel tool, boolean viewOnly);
    public void unsetToolSlipTool(AbstractToolModel tool);
    public void clearToolSlipTools();
    public void setSelectMode();
    public void setKeyboardTool(AbstractToolModel worker);
    public void processNavKey(KeyEvent evt);
    public void initializeViewedScreens();
    public boolean getAutoScale() ;
    public void endComposition();

}
