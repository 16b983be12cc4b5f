/*
 * Copies the first amount values of three int arrays into the boxed lists listA, listD and listB,
 * and records amount in count.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultLists {
    
    public ArrayList listA;
    public int count;
    private ArrayList listD;
    public ArrayList listB;

    public ResultLists(AngleCalculator angleCalc, int listAA[], int listDD[], int listBB[], int amount)
    {
        count = amount;
        listA = new ArrayList<>(count);
        listD = new ArrayList<>(count);
        listB = new ArrayList<>(count);
        
        // Each array must hold at least amount values or ArrayIndexOutOfBoundsException is thrown;
        // amount 0 leaves all three lists empty.
        for (int i = 0; i < count; i++)
        {
            listA.add(listAA[i]);
        }
        
        for (int i = 0; i < count; i++)
        {
           listD.add(listDD[i]);
        }
        
        for(int j = 0; j < count; j++)
        {
            listB.add(listBB[j]);
        }
    }

}
