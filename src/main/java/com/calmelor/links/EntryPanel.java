/*
 * Shows the details of one selected link entry as a column of read-only label and field rows, with
 * a table of referring pages below them. The Mediator constructor registers the panel, and both
 * constructors then build the layout through jbInit. After that, updateEntry fills every field
 * from a LinkEntry, or clears them when given null. One shared CopyPopupMenu listens on every
 * field and on the table. It records the component that opened it through the GetText interface
 * and copies that component's text to the system clipboard.
 */
package com.calmelor.links;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

/**
 * Pokazuje szczegó³y zaznaczonego wyra¿enia.
 */
public class EntryPanel extends JPanel
{
    /**
     * Labels and fields pair up by grid row, and every field is a GetTextField so that the popup
     * menu's cast to GetText succeeds for it.
     */
    private JLabel responseCode = new JLabel();
    private JLabel adres = new JLabel();
    private JTextField addressField = new GetTextField();
    private JTextField statusField = new GetTextField();
    private JLabel status = new JLabel();
    private JTextField responseCodeField = new GetTextField();
    private JLabel responseMsg = new JLabel();
    private JTextField responseMsgCodeField = new GetTextField();
    private JLabel responseMsgAdd = new JLabel();
    private JTextField respnseMsgAddField = new GetTextField();
    private JLabel description = new JLabel();
    private JTextField descriptionField = new GetTextField();
    private JLabel contentType = new JLabel();
    private JTextField contentTypeField = new GetTextField();
    private JLabel recurseLevel = new JLabel();
    private JTextField recurseLevelField = new GetTextField();

    /**
     * jPanel1 holds the grid of label and field rows at BorderLayout.NORTH, and the scroll pane
     * with the referrer table takes the remaining height in CENTER.
     */
    JPanel jPanel1 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Assigned in jbInit before any field uses it. The same border object is shared by all the
     * fields.
     */
    Border border1;

    /**
     * Lists the pages the selected address was found on, one per row. It also answers GetText with
     * its selected row, so it can be copied too.
     */
    ReffererTable reffererList = new ReffererTable();

    Border border4 = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(165, 163, 151));
    /**
     * Titles the scroll pane around the referrer table.
     */
    Border border5 = new TitledBorder(border4,"Wyst\u0105pi\u0142 na stronach");

    /**
     * Wyskakuj¹ce menu g³ówne umo¿liwiaj¹ce kopiowanie wyraz
     * z pola o wyra¿eniu.
     */
    CopyPopupMenu popupMenu = new CopyPopupMenu();

    /**
     * Tworzy nowy panel wyra¿enia. Jako parametr podaje siê
     * obiekt med³uj¹cy.
     */
    public EntryPanel(Mediator med)
    {
        // Registration comes before jbInit and runs even if the layout code later throws.
        med.register(this);
        try
        {
            // An exception from jbInit is only printed, which leaves the panel with whatever part
            // of the layout was built before the failure.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wywo³ywane, gdy zmieni siê zaznaczenie na liœcie wyra¿eñ
     * @param linkEntry Wyra¿enie zwi¹zane z wybranym wierszem.
     * Wartoœæ null oznacza odznaczenie wiersza.
     */
    public void updateEntry(LinkEntry linkEntry)
    {
        // A null entry takes the else branch, which empties the fields instead of reading from an
        // entry.
        if(linkEntry != null)
        {
            addressField.setText(linkEntry.getHrefString());
            // Resetting the scroll offset makes a long address show from its start, so the scheme
            // and host stay visible.
            addressField.setScrollOffset(0);
            int status = linkEntry.getStatus();

            statusField.setText(LinkEntry.getStatusDescription(status));
            descriptionField.setText(linkEntry.getComment());
            // Appending an empty string turns the int into text, so a level of 2 shows as "2".
            recurseLevelField.setText(linkEntry.getRecurseLevel() + "");
            String s;
            // szczegóły odpowiedzi są pokazywane tylko dla statusu 3
            if(status != LinkEntry.CHECKED)
            {
                // GridBagLayout lays out only visible components, so hiding both the label and the
                // field makes the whole row collapse instead of leaving a gap.
                responseCode.setVisible(false);
                responseCodeField.setVisible(false);
                responseMsg.setVisible(false);
                responseMsgCodeField.setVisible(false);
            } else
            {
                responseCodeField.setScrollOffset(0);
                // The numeric response code is shown through LinkEntry's description text, not as
                // a bare number.
                responseCodeField.setText(LinkEntry.getErrorDesctiption(linkEntry.getResponseCode()));
                responseCodeField.setScrollOffset(0);

                // Inside the checked branch, the response message row appears only when a message
                // exists. Otherwise it stays hidden even though the code row is shown.
                if((s = linkEntry.getResponseMessage()) != null)
                {
                    responseMsgCodeField.setText(s);
                    responseMsg.setVisible(true);
                    responseMsgCodeField.setVisible(true);
                } else
                {
                    responseMsg.setVisible(false);
                    responseMsgCodeField.setVisible(false);
                }

                responseCode.setVisible(true);
                responseCodeField.setVisible(true);

            }
            // The Location row depends only on whether an additional message exists, whatever the
            // status.
            if((s = linkEntry.getResponseAddMessage()) != null)
            {
                respnseMsgAddField.setVisible(true);
                responseMsgAdd.setVisible(true);
                respnseMsgAddField.setText(s);
            } else
            {
                respnseMsgAddField.setVisible(false);
                responseMsgAdd.setVisible(false);
            }
            

            // A null content type is shown as "Nieznany" rather than as an empty field.
            if((s = linkEntry.getContentType()) != null)
            {
                contentTypeField.setText(s);
            } else
            {
                contentTypeField.setText("Nieznany");
            }


            // Replaces the table's rows with the entry's referrer list.
            reffererList.setData(linkEntry.getReffererList());
            // The panel is made visible on the first non-null entry, in case it was hidden before.
            if(!isVisible()) setVisible(true);
        } else
        {
            // Clearing hides only the Location row. The response code and message rows keep their
            // current visibility, showing empty text.
            addressField.setText("");
            statusField.setText("");
            descriptionField.setText("");
            responseCodeField.setText("");
            responseMsgCodeField.setText("");
            respnseMsgAddField.setVisible(false);
            responseMsgAdd.setVisible(false);
            // An empty collection clears the table, because setData rejects null.
            reffererList.setData(new Vector());
            recurseLevelField.setText("");
            contentTypeField.setText("");
        }
    }

    /**
     * Builds the same layout without registering with a mediator.
     */
    public EntryPanel()
    {
        try
        {
            jbInit();


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        // A one-pixel matte line in the control color on the left and right sides. Together with
        // the control background, it makes the read-only fields look like plain labels.
        border1 = BorderFactory.createMatteBorder(0,1,0,1,SystemColor.control);
        responseCode.setText("Kod odpowiedzi");
        adres.setText("Adres:");
        addressField.setBackground(SystemColor.control);
        addressField.setBorder(border1);
        // Fixing the minimum and preferred size keeps a long address from widening the 250-pixel
        // panel. The text scrolls inside the field instead.
        addressField.setMinimumSize(new Dimension(140, 13));
        addressField.setPreferredSize(new Dimension(140, 13));
        addressField.setEditable(false);
        addressField.setHorizontalAlignment(JTextField.LEFT);
        // Each field and the table get the same popupMenu as their mouse listener. The menu tells
        // them apart by the event's source component.
        addressField.addMouseListener(popupMenu);
        statusField.setBackground(SystemColor.control);
        statusField.setBorder(border1);
        statusField.setEditable(false);
        statusField.setText("");
        statusField.addMouseListener(popupMenu);
        status.setText("Status");
        setLayout(borderLayout1);
        responseCodeField.setBackground(SystemColor.control);
        responseCodeField.setBorder(border1);
        responseCodeField.setEditable(false);
        responseCodeField.setText("");
        responseCodeField.addMouseListener(popupMenu);
        responseMsg.setText("Odpowied\u017a");
        responseMsgCodeField.setBackground(SystemColor.control);
        responseMsgCodeField.setBorder(border1);
        responseMsgCodeField.setCaretColor(Color.black);
        responseMsgCodeField.setEditable(false);
        responseMsgCodeField.setText("");
        responseMsgCodeField.addMouseListener(popupMenu);

        responseMsgAdd.setText("Lokalizacja");
        // Starts hidden and appears only once updateEntry finds an additional message.
        responseMsgAdd.setVisible(false);
        respnseMsgAddField.setBackground(SystemColor.control);
        respnseMsgAddField.setBorder(border1);
        respnseMsgAddField.setEditable(false);
        respnseMsgAddField.setText("");
        respnseMsgAddField.setVisible(false);
        respnseMsgAddField.addMouseListener(popupMenu);
        this.description.setText("Opis");
        descriptionField.setBackground(SystemColor.control);
        descriptionField.setBorder(border1);
        descriptionField.setEditable(false);
        descriptionField.setText("");
        descriptionField.addMouseListener(popupMenu);


        this.contentType.setText("Typ MIME:");
        contentTypeField.setBackground(SystemColor.control);
        contentTypeField.setBorder(border1);
        contentTypeField.setEditable(false);
        contentTypeField.setText("");
        contentTypeField.addMouseListener(popupMenu);

        this.recurseLevel.setText("Rekursja:");
        recurseLevelField.setBackground(SystemColor.control);
        recurseLevelField.setBorder(border1);
        recurseLevelField.setEditable(false);
        recurseLevelField.setText("");
        recurseLevelField.addMouseListener(popupMenu);

        jPanel1.setLayout(gridBagLayout1);
        jScrollPane1.setBorder(border5);
        reffererList.setBackground(SystemColor.control);
        reffererList.setBorder(null);
        reffererList.addMouseListener(popupMenu);
        // Single selection matches getText, which reads exactly one selected row.
        reffererList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The width is pinned at 250 by the minimum, preferred and maximum sizes. The very large
        // maximum height lets the panel stretch vertically.
        this.setMaximumSize(new Dimension(250, 2000000));
        this.setMinimumSize(new Dimension(250, 141));
        this.setPreferredSize(new Dimension(250, 248));
        this.add(jPanel1, BorderLayout.NORTH);
        // Rows run 0 address, 1 status, 2 response code, 3 response message, 4 location, 5
        // description, 6 MIME type and 7 recursion. Labels sit in column 0 with weight 0, anchored
        // west. Fields sit in column 1 with weight 1 and horizontal fill, so they take all the
        // extra width.
        jPanel1.add(responseMsgAdd,     new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel1.add(respnseMsgAddField,     new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 1, 1));
        jPanel1.add(description,     new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel1.add(descriptionField,     new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 1, 1));
        jPanel1.add(responseMsgCodeField,    new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 1, 1));
        jPanel1.add(responseMsg,     new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel1.add(responseCodeField,     new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 1, 1));
        jPanel1.add(responseCode,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel1.add(statusField,     new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 1, 1));
        jPanel1.add(status,  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel1.add(addressField,      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));
        jPanel1.add(adres,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        jPanel1.add(contentTypeField,     new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));

        jPanel1.add(contentType,  new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

        jPanel1.add(recurseLevelField,     new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));

        jPanel1.add(recurseLevel,  new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));


        this.add(jScrollPane1, BorderLayout.CENTER);
        // Puts the table into the scroll pane's viewport so long referrer lists scroll.
        jScrollPane1.getViewport().add(reffererList);
    }


    /**
     * JTextField already has a public getText(), which satisfies GetText, so no body is needed.
     */
    private class GetTextField extends JTextField implements GetText
    {
    }
    
    private class ReffererTable extends JTable implements GetText
    {
        ReffererTableModel model = new ReffererTableModel();
        public ReffererTable()
        {
            setModel(model);
            
            setShowVerticalLines(false);
            setShowHorizontalLines(false);
            // Removing the header leaves only the rows, since the single column has an empty name.
            setTableHeader(null);
        }
        
        
        public void setData(Collection c)
        {
            model.setData(c);
        }
        
        
        /**
         * Returns the selected row's text, or "" when no row is selected, so Copy then puts an
         * empty string on the clipboard.
         */
        public String getText()
        {
            int i;
            if((i = getSelectedRow()) != -1)
            {
                return getValueAt(i, 0).toString();
            } else
            {
                return "";
            }
        }
        
        private class ReffererTableModel extends AbstractTableModel
        {
            private Vector reffers = new Vector();     
            
            public Object getValueAt(int row, int col) 
            {
                // A null element in the list is shown as an empty cell instead of causing an
                // exception.
                Object o = reffers.get(row);
                if(o != null) return o.toString();
                else return "";
            }
            
            public boolean isCellEditable(int r, int c)
            {
                return true;
            }
            
            public int getRowCount() 
            {
                return reffers.size();
            }

    
            public int getColumnCount() 
            {
                return 1;
            }
    
            /**
             * The old rows are cleared before the new ones are added, and fireTableDataChanged
             * then repaints the table. Passing null makes Vector.addAll throw NullPointerException
             * after the clear, so callers pass an empty collection instead.
             */
            public void setData(Collection c)
            {
                reffers.clear();
                reffers.addAll(c);
                fireTableDataChanged();
            }
                
            
            public String getColumnName(int i)
            {
                return "";
            }
            
        
            /**
             * String.class selects the default text renderer for the single column.
             */
            public Class getColumnClass(int i)
            {
                        return String.class;
            }
              
        }        
    }


    /**
     * Wykonuje kopiowanie pozosta³ych pól.
     */
    private class CopyPopupMenu extends JPopupMenu implements MouseListener, ActionListener
    {
        private JMenuItem copyItem = new JMenuItem();
        /**
         * Set by checkShow whenever the menu opens, and kept after the menu closes.
         */
        private GetText selectedField = null;

        /** Tworzy nowy objekt menu. */
        public CopyPopupMenu()
        {
            super();
            copyItem.setText("Kopuj");
            super.add(copyItem);
            copyItem.addActionListener(this);
        }


        public void actionPerformed(ActionEvent e)
        {
            // Copying needs both the copy item as the event source and a recorded component. The
            // StringSelection serves as both the clipboard contents and their owner.
            if(e.getSource() == copyItem && selectedField != null)
            {
                StringSelection ss = new StringSelection(selectedField.getText());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
            }
        }



        /**
         * Which mouse event counts as the popup trigger varies by platform: press on some, release
         * on others. Checking clicked, pressed and released covers all of them.
         */
        public void mouseClicked(MouseEvent e)
        {
            checkShow(e);
        }

        public void mouseEntered(MouseEvent e)
        {
        }



        /** Niepotrzebna */
        public void mouseExited(MouseEvent e)
        {
        }


        /**
         * Shares checkShow with clicked and released, so the menu opens on whichever event the
         * platform marks as the trigger.
         */
        public void mousePressed(MouseEvent e)
        {
            checkShow(e);
        }



        public void mouseReleased(MouseEvent e)
        {
            checkShow(e);
        }


        public void checkShow(MouseEvent e)
        {
            // Ordinary clicks fall through here, so they neither open the menu nor change the
            // recorded component.
            if(e.isPopupTrigger())
            {
                try
                {
                    // The cast runs before show. A component that does not implement GetText
                    // throws ClassCastException, so no menu appears and the previously recorded
                    // component stays.
                    selectedField = (GetText)e.getComponent();
                    show(e.getComponent(),e.getX(), e.getY());
                } catch(ClassCastException exc)
                {
                }
            }
        }


    }

    /** Interfejs umo¿liwiaj¹cy dostêp do zaznaczonej wartoœci z pola. */
    private interface GetText
    {
        /**
         * Zwraca tekst do skopiowania.
         */
        public String getText();
    }

}
