/*
 * Supplies runs of spaces from a cache that grows on demand, and indents multi-line text either as
 * a whole string or as it streams through a wrapping Writer. In both cases the indent goes after
 * each newline, not before the first line.
 */
package com.solbera.utils.xml;

import java.io.IOException;
import java.io.Writer;

public class IndentHelper {

    private static String[] map = { "", " ", "  ", "   ", "    " };

    private IndentHelper() {
    }


    public static String getIndent(int amount) {
        if (amount < 0)
            throw new IllegalArgumentException();

        // Grows the cache to amount + 1 slots and keeps the existing strings; new slots stay null
        // until requested, so getIndent(6) with five slots fills only slot 6.
        if (amount >= map.length) {
            String[] oldmap = map;
            map = new String[amount + 1];
            System.arraycopy(oldmap, 0, map, 0, oldmap.length);
        }

        if (map[amount] == null)
            map[amount] = createIndent(amount);

        return map[amount];
    }

    private static String createIndent(int amount) {
        StringBuffer builder = new StringBuffer();
        for (int i = 0; i < amount; i++) {
            builder.append(' ');
        }
        return builder.toString();
    }
    
    public static String addIndentation(String input, String indent) {
        return input.replaceAll("\n", "\n" + indent);        
    }
    
    public static class AutoIndentingWriter extends Writer {
      
      private Writer destination;
      private String indent;

      public AutoIndentingWriter(Writer destination, String indent) {
        this.destination = destination;
        this.indent = indent;
      }
          
      public void close() throws IOException {
      }
    
      public void flush() throws IOException {
      }
    
      public void write(char[] cbuf, int off, int len) throws IOException {
        int start = off;
        int cur;
        // Writes line by line, inserting the indent after each newline
        for (int fin = off + len; start < fin; start = cur) {
          cur = start;
          while (cur < fin && (cbuf[cur++] != '\n')) {};
          destination.write(cbuf, start, cur - start);
          // A trailing newline is followed by the indent too, so the next write starts already
          // indented.
          if (cbuf[cur - 1] == '\n') destination.write(indent);
        }
      }

    }

}
