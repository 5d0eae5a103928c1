package com.calmelor.links;

import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

/**
 * Umo¿liwia przechowanie i przeglàdanie adresów wyl¹czonych z przeszukiwania.
 */
public class HrefExclude extends AbstractTableModel
{
        /**
         * Entries are kept in insertion order, one per URL text.
         */
        private Vector vector = new Vector();
        
        /**
         * Sprawdza czy strona jest wykluczona z przeszukiwania.
         */
        
        
        public synchronized boolean isExcluded(URL url)
        {      
            // An address shorter than an entry's text never matches that entry. With subPages, the
            // query is dropped and both sides end in "/". Entry "host/docs" then covers
            // "host/docs", "host/docs/a" and "host/docs/a?q=1", but not "host/docsx". With strict,
            // only identical text matches. Otherwise a match needs a query: "host/p?id=2" matches
            // entry "host/p", but "host/p" alone does not.
            Entry entry;
            String es;
            String s;
            for(Iterator iter =  vector.iterator(); iter.hasNext();)
            {
                entry = (Entry)iter.next();
                es = entry.url.toString();
                s = url.toString();
                if(s.length() < es.length()) continue;
                if(entry.subPages)
                {
                    int pos;
                    if((pos = s.indexOf("?")) != -1)
                    {
                        s = s.substring(0, pos);
                    }
                    if(!es.endsWith("/"))
                    {
                        es += "/";
                    }
                    if(!s.endsWith("/"))
                    {
                        s += "/";
                    }
                    if(s.startsWith(es)) return true;
                } else if(entry.strict)
                {
                    if(s.equals(es)) return true;
                } else
                {
                    int pos;
                    if((pos = s.indexOf("?")) != -1)
                    {
                        if(es.equals(s.substring(0, pos)))
                        {
                            return true;
                        }
                    } 
                }
            }        

            return false;
        }
        
        /**
         * Dodaje wpis do listy. Przekazuje zdarzenie do TableModel.
         */

        public synchronized void add(URL url, boolean subPages, boolean strict)
        {
            // Equality compares only the URL text, so adding an address already listed is ignored
            // even when its flags differ.
            Entry e = new Entry(url, subPages, strict);
            if(vector.indexOf(e) == -1)
            {
                vector.add(e);
                fireTableRowsInserted(vector.size() - 1, vector.size() - 1);
            }
                
        }
        
        /**
         * Sprawdza czy zawartoœæ kolumny mo¿e byæ modyfikowana
         */
        public boolean isCellEditable(int row, int col)
        {
            // Column 3 is the delete column. Its value is null and setValueAt ignores it.
            if(col != 1 && col != 2 && col != 3) return false;
            else return true;
        }
        
        /**
         * Zwraca dane z tabeli.
         */
        public Object getValueAt(int row, int col)
        {
            // Column 3 has no entry field and yields null.
            if(col < (new Entry()).getFieldCount())
            {
                return ((Entry)vector.get(row)).getField(col);
            } else return null;
        }
        
    /**
    * Ustawia wartość komórki w kolumnach logicznych. Opcje podstron
    * i dokładnego sprawdzania wzajemnie się wykluczają; gdy jedna wyłącza
    * drugą, listenerzy modelu tabeli są informowani o zmianie wiersza.
    *
    * @param aValue wartość logiczna, która ma zostać przypisana do komórki.
    * @param rowIndex indeks wiersza.
    * @param columnIndex indeks kolumny.
    */
        public synchronized void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // subPages and strict exclude each other. Setting one true clears the other, and only then
        // are listeners told the row changed. An edit that clears nothing fires no event.
        if(columnIndex == 1 || columnIndex == 2)
        {
            boolean shouldFire = false;
            
            Entry entry = (Entry)vector.get(rowIndex);
            if(columnIndex == 1)
            {
                entry.subPages = ((Boolean)aValue).booleanValue();
                if(entry.strict && entry.subPages)
                {
                    entry.strict = false;
                    shouldFire = true;
                }
            } else
            {
                entry.strict = ((Boolean)aValue).booleanValue();
                if(entry.strict && entry.subPages)
                {
                    entry.subPages = false;
                    shouldFire = true;
                }
            }                
            vector.set(rowIndex, entry);
            if(shouldFire) fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }
        
        /**
         * Zwraca liczbê linków w tabeli.
         */
        public int getRowCount()
        {
            return vector.size();
        }
        
        /**
         * Zwraca liczbê kolumn w tabeli.
         */
        public int getColumnCount()
        {
            // Three entry fields plus the delete column, giving 4 columns.
            return (new Entry()).getFieldCount() + 1;
        }
        
        /**
        * Zwraca klasę dla danej kolumny.
        */                
    public Class getColumnClass(int col)
    {
       switch(col)
       {
           case 1: return Boolean.class;
           case 2: return Boolean.class;
           case 3: return JButton.class;
           default: return String.class;
       }
    
    }
        
        
    /**
     * Zwraca nazwê danej kolumny.
     */
    public String getColumnName(int col)
    {
       switch(col)
       {
           case 0: return "Adres wy\u0142\u0105czony z wyszukiwania";
           case 1: return "Podstrony";
           case 2: return "Dok\u0142adnie sprawdz adres";
           case 3: return "Usu\u0144 wpis";
           default: return "";
       }
    }    
    
        /**
         * Usuwa wpis. Przekazuje zdarzenie do modelu.
         */        
        public void removeRow(int i)
        {
            vector.remove(i);
            fireTableRowsDeleted(i,i);
        }

    /**
     * Klasa przechowująca adresy, które mogą być wykluczone.
     */
        private class Entry
        {
            URL url;
            boolean subPages;
            boolean strict;
            
            public Entry()
            {
            }
            
            /**
             * Umieszcza url w entry.
             */
            public Entry(URL url, boolean subPages, boolean strict)
            {
                this.url = url;
                this.subPages = subPages;
                this.strict = strict;
            }
            /**
             * Zwraca liczbê pól w tej klasie.
             */            
        public int getFieldCount()
        {
            return 3;
        }
        
        /**
         * Zwraca wartoœæ danego pola.
         */
        public Object getField(int i)
        {
            switch(i)
            {
                case 0: return url;
                case 1: return new Boolean(subPages);
                case 2: return new Boolean(strict);
            }
            return null;
        }
	    /**
		 * klas ejest uwa¿ana za równ¹ innej, jeœli dotyczy tego samego linku.
		 */
	   public boolean equals(Object o)
	    {
		// Two entries are equal when their URLs have the same text. The flags are ignored.
		return o instanceof Entry && ((Entry)o).url.toString().equals(url.toString());
	    }
	
	    public int hashCode()
	    {
		return url.hashCode();
	    }

    }            

}
