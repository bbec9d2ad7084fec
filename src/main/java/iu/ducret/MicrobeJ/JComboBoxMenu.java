package iu.ducret.MicrobeJ;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box that opens a popup menu instead of its list. Choosing a menu item selects the item's
 * action command (its text unless set otherwise), whether or not the list holds it, and fires the
 * usual action event.
 */
public class JComboBoxMenu extends JComboBox {

    private JPopupMenu menu;
    /**
     * A single listener instance lets listen remove it before adding it, so setting a menu twice
     * still fires once per item.
     */
    private final ActionListener menuListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A menu may be shared by several boxes; only the one that showed it takes the item.
            if (menu != null && menu.getInvoker() == JComboBoxMenu.this) {
                setSelectedItem(e.getActionCommand());
            }
        }
    };

    public JComboBoxMenu() {
        super(new DefaultComboBoxModel());
    }

    /**
     * Called from JComboBox's constructor, while menu is still null, and on each look-and-feel
     * change. Each new UI swaps the list popup for the menu again.
     */
    @Override
    public final void updateUI() {
        setUI(new MicrobeJComboBoxUI() {
            @Override
            protected ComboPopup createPopup() {
                return new BasicComboPopup(comboBox) {
                    @Override
                    public void show() {
                        // Without a menu, opening the box shows nothing.
                        if (menu != null) {
                            menu.show(comboBox, 0, comboBox.getHeight());
                        }
                    }
                };
            }
        });
    }

    public void setMenuPopup(JPopupMenu m) {
        menu = m;
        if (m != null) {
            listen(m.getComponents());
        }
    }

    private void listen(Component[] items) {
        for (Component c : items) {
            if (c instanceof JMenu) {
                // Submenus are walked so their items select too; separators and other components
                // are passed over.
                listen(((JMenu) c).getMenuComponents());
            } else if (c instanceof JMenuItem) {
                ((JMenuItem) c).removeActionListener(menuListener);
                ((JMenuItem) c).addActionListener(menuListener);
            }
        }
    }

    /**
     * An item missing from the list is added to it first, since a plain combo box keeps its
     * selection when asked for an item it does not hold.
     */
    @Override
    public void setSelectedItem(Object item) {
        // Relies on the model staying the DefaultComboBoxModel set in the constructor. A null item
        // is passed on without being added.
        if (item != null && ((DefaultComboBoxModel) getModel()).getIndexOf(item) < 0) {
            ((DefaultComboBoxModel) getModel()).addElement(item);
        }
        super.setSelectedItem(item);
    }
}
