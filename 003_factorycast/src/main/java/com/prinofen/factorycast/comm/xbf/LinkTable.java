/*
 * Fills the table itself from a text source, read either from a local file or from a URL. Header
 * lines up to the first blank line pick the format from the suffix of the "PBF 1.0.0" line. Each
 * later line is split on spaces into hexadecimal key codes, then a decimal slot count for the two
 * four-code formats, then a product name. Each line is stored under a key class that depends on
 * the format.
 */
package com.prinofen.factorycast.comm.xbf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LinkTable extends Hashtable {

  protected static final String PBF_FORMAT_VERSION = "1.0.0";

  protected static final String PBF_FORMAT_NAME = "PBF";
  protected static final String PRODUCT_RANGES_FORMAT_NAME = "PR";
  protected static final String BUSINESS_TYPES_FORMAT_NAME = "BT";
  protected static final String PRODUCT_TYPES_FORMAT_NAME = "PT";
  protected static final String CATALOG_REFERENCES_FORMAT_NAME = "CR";

  protected static final int PRODUCT_RANGES_FORMAT = 1;
  protected static final int BUSINESS_TYPES_FORMAT = 2;
  protected static final int PRODUCT_TYPES_FORMAT = 3;
  protected static final int CATALOG_REFERENCES_FORMAT = 4;
  /**
   * Used for any header suffix not listed above.
   */
  protected static final int IMPORT_DATA_FORMAT = 5;

  protected String sourceFileName;

  public LinkTable(String sourceFileName) {
    this.sourceFileName = sourceFileName;
  }

  /**
   * Checks existence, file kind and readability in turn, each with its own FileNotFoundException
   * message, before the file is opened.
   */
  public void load() throws FileNotFoundException, IOException {
    File f = new File(sourceFileName);
    if (!f.exists())
      throw new FileNotFoundException("File does not exist : " + sourceFileName);
    if (!f.isFile())
      throw new FileNotFoundException(sourceFileName + " is not a file.");
    if (!f.canRead())
      throw new FileNotFoundException(sourceFileName + " is unreadable.");
    BufferedReader r = new BufferedReader(new FileReader(f));
    analyze(r);
  }

  /**
   * Reads only when the server reports a content length. When the length is unknown (-1), the
   * table is left unchanged and no exception is raised.
   */
  public void loadHTTP() throws IOException {
    URLConnection con = (new URL(sourceFileName)).openConnection();
    if (con.getContentLength() != -1) {
      BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream()));
      analyze(r);
    }
  }

  private void analyze(BufferedReader r) throws IOException {
    String file;
    // If no header line matches, type stays -1. Such a file is then read with all five tokens and
    // stored as import data by the default branch.
    int type = -1;
    // header lines up to the first empty line
    while (((file = r.readLine()) != null) && (file.length() > 0)) {
      if (file.startsWith(PBF_FORMAT_NAME + " " + PBF_FORMAT_VERSION)) {
        // The format is the text after the last dot, e.g. "PBF 1.0.0.CR" gives "CR", the
        // catalog-reference format. If several header lines match, the last one wins.
        String version = file.substring(file.lastIndexOf(".") + 1);
        if (version.equals(PRODUCT_RANGES_FORMAT_NAME))
          type = (PRODUCT_RANGES_FORMAT);
        else if (version.equals(BUSINESS_TYPES_FORMAT_NAME))
          type = (BUSINESS_TYPES_FORMAT);
        else if (version.equals(PRODUCT_TYPES_FORMAT_NAME))
          type = (PRODUCT_TYPES_FORMAT);
        else if (version.equals(CATALOG_REFERENCES_FORMAT_NAME))
          type = (CATALOG_REFERENCES_FORMAT);
        else type = (IMPORT_DATA_FORMAT);
      }
    }


    // Codes a format does not read stay -1, but that format's key never uses them.
    short productRange = (short) -1;
    short businessType = (short) -1;
    short productType = (short) -1;
    short catalogReference = (short) -1;
    int usedSlotsNb = -1;

    try {
      String line;
      while ((line = r.readLine()) != null) {
        // store into HashTable; a blank line, such as one at the end of the file, holds no entry
        line = line.trim();
        if (line.length() == 0)
          continue;
        StringTokenizer st = new StringTokenizer(line, " ");
        // first token is product range
        productRange = (short) Integer.parseInt(st.nextToken(), 16);
        if (type != PRODUCT_RANGES_FORMAT) {
          businessType = (short) Integer.parseInt(st.nextToken(), 16);
          if (type != BUSINESS_TYPES_FORMAT) {
            productType = (short) Integer.parseInt(st.nextToken(), 16);
            if (type != PRODUCT_TYPES_FORMAT) {
              catalogReference = (short) Integer.parseInt(st.nextToken(), 16);
              // next token is the number of used slot
              usedSlotsNb = Integer.parseInt(st.nextToken());
            }
          }
        }

        String productName = "";

        // The remaining tokens are rejoined with single spaces, so runs of spaces collapse. For a
        // range line "01 Analog  input" the name is "Analog input"; a line with no extra tokens
        // gives an empty name.
        if (st.hasMoreTokens()) {
          boolean hasMore = st.hasMoreTokens();
          while (hasMore) {
            productName += (st.nextToken() + ((hasMore = st.hasMoreTokens()) ? " " : ""));
          }
        }
        switch (type) {
          case PRODUCT_RANGES_FORMAT:
            {
              put(new RangeKey(productRange), productName);
              break;
            }
          case BUSINESS_TYPES_FORMAT:
            {
              put(new BusinessKey(productRange, businessType), productName);
              break;
            }
          case PRODUCT_TYPES_FORMAT:
            {
              put(new ProductKey(productRange, businessType, productType), productName);
              break;
            }
          case CATALOG_REFERENCES_FORMAT:
            {
              // Only the catalog-reference format stores a ModuleData with the slot count; the
              // three shorter formats store the bare name.
              put(new ModuleKey(productRange, businessType, productType, catalogReference), new ModuleData(usedSlotsNb, productName));
              break;
            }
          default:
            {
              ImportKey cr = new ImportKey(productRange, businessType, productType, catalogReference);
              ImportData id = new ImportData(usedSlotsNb, productName);
              put(cr, id);
              break;
            }
        }
      }
    } catch (NumberFormatException e) {
      // A badly formed number turns into an IOException with no message. A line with too few
      // tokens instead throws NoSuchElementException from the tokenizer.
      throw new IOException();
    } finally {
      // The reader is closed whether the body parses or fails.
      r.close();
    }
  }

}
