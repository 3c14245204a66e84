/*
 * Runnable that hands one GpsLocationRecord and the owning LocationHelper's engine to
 * DataCollector.saveRecord; any exception is logged at debug level instead of escaping run.
 */
package com.evrovan.map.loc;

final class CellInfoSaveTask implements Runnable {
    private LocationHelper owner;
    private final GpsLocationRecord record;

    CellInfoSaveTask(LocationHelper locationHelper, GpsLocationRecord gpsRecord) {
        owner = locationHelper;
        record = gpsRecord;
    }

    @Override
    public final void run()
    {
        try
        {
            DataCollector.saveRecord(owner.engine, record);
        }
        catch(Exception e)
        {
            Logger.debug((new StringBuilder("to Save error: ")).append(e.getMessage()).toString());
        }
    }
}
