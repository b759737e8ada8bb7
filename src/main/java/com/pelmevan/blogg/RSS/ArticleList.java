/*
 * Holds a feed's articles with an update frequency and period, starting empty at 1 and "hourly".
 */
package com.pelmevan.blogg.RSS;

import java.util.ArrayList;
import java.util.List;

public class ArticleList {
    public List<Article> articles; 
    public double         updateFrequncy;
    public String         updatePeriod;
   
    public ArticleList() 
   {
    articles     = new ArrayList<Article>();
    updateFrequncy = 1;
    updatePeriod = "hourly";
   } 
}
