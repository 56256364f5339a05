/*
 * Loads an organization's work calendar for a date range from bd_workcalendar and overlays the
 * org's personal calendar (isindividuation "1") on its shared one. Callers can pass an org number,
 * which is resolved to an id through bos_org. The id path trims both dates to midnight, then loads
 * the shared calendar and drops its non-work and out-of-range entries. It also adds to the
 * caller's set each month that the shared calendar has no entries for. If the org has no shared
 * calendar, it retries with the first superior org. Otherwise the personal entries replace or
 * remove shared entries day by day, and the result is sorted by date.
 */
package kd.bos.mservice.abi.data.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class BaseDataServiceHelper {

    public static final String org_entityID = "bos_org";
    public static final String entityID_workCalendar = "bd_workcalendar";
    private static final String REAL_ORGID = "realOrgId";
    private static final String CREATE_ORG = "createorg";

    /**
     * startDate and endDate must not be null because they are cloned at once; unsetMonths may be
     * null, in which case no months are collected. Returns null when neither the org nor any
     * superior found by the recursion has a shared calendar.
     */
    public static DynamicObject getWorkCalendar(Long orgId, Date startDate, Date endDate, Set<YearMonth> unsetMonths) {
        DynamicObject workCalendar = null;
        // Clones leave the caller's dates unchanged; hours, minutes, seconds and milliseconds are
        // zeroed so the range compares by day.
        startDate = (Date) startDate.clone();
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        // setSeconds leaves milliseconds, so this rounds down to a whole second; for example
        // 10:15:30.250 becomes 00:00:00.000 after the three setters and this line. floorDiv keeps
        // rounding downward for times before 1970.
        startDate.setTime(Math.floorDiv(startDate.getTime(), 1000L) * 1000L);
        endDate = (Date) endDate.clone();
        endDate.setHours(0);
        endDate.setMinutes(0);
        endDate.setSeconds(0);
        endDate.setTime(Math.floorDiv(endDate.getTime(), 1000L) * 1000L);

        QFilter orgIdFilter = new QFilter(CREATE_ORG, "=", orgId);
        QFilter startDateFilter = new QFilter("dateentry.workdate", ">=", startDate);
        QFilter endDateFilter = new QFilter("dateentry.workdate", "<=", endDate);
        orgIdFilter.and(startDateFilter).and(endDateFilter);
        QFilter workFilter = new QFilter("isindividuation", "=", "0");
        QFilter dateTypeFilter = new QFilter("dateentry.datetype", "!=", "1");
        // Entry type "1" is treated as a non-work day throughout this class; filterCalendarDate
        // checks type and range again on the loaded entries.
        QFilter[] filters = new QFilter[]{orgIdFilter, dateTypeFilter, workFilter};
        boolean haveWork = false;
        workCalendar = BusinessDataServiceHelper.loadSingle(entityID_workCalendar, filters);
        if (workCalendar != null) {
            // 收集缺失的月份
            collectUnsetMonths(workCalendar, startDate, endDate, unsetMonths);
            // 过滤工作日历中的日期
            filterCalendarDate(workCalendar, startDate, endDate,true);
            // Records that a shared calendar exists; only then are missing months collected and
            // the personal overlay applied.
            haveWork = true;
        }

        QFilter personalFilter = new QFilter("isindividuation", "=", "1");
        DynamicObject personalWorkCalendar = BusinessDataServiceHelper.loadSingle(entityID_workCalendar,
                new QFilter[]{orgIdFilter, personalFilter});
        // Keyed by yyyy-MM-dd so entries from the two calendars match by day regardless of time
        // part; the value is the personal entry's datetype.
        Map<String, String> dateMap = new HashMap<>(16);
        List<DynamicObject> personalCalendar = new LinkedList<>();
        if (personalWorkCalendar != null) {
            // Only the date range is applied here, so personal non-work days ("1") stay in dateMap
            // and keep the org entry of their date out below.
            filterCalendarDate(personalWorkCalendar, startDate, endDate,false);
            // A new SimpleDateFormat per call, since that class is not safe to share between
            // threads.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            DynamicObjectCollection dateentry = personalWorkCalendar.getDynamicObjectCollection("dateentry");
            for (DynamicObject date : dateentry) {
                String dateKey = df.format(date.getDate("workdate"));
                // When the personal calendar has two entries for the same day, only the first one
                // is used.
                if (!dateMap.containsKey(dateKey)) {
                    dateMap.put(dateKey, date.getString("datetype"));
                    personalCalendar.add(date);
                }
            }
        }
        if (!haveWork) {
            // Recursion climbs one level per call and stops when an org has a shared calendar or
            // has no superior; the dates passed up are already trimmed.
            List<Long> superiorOrgs = OrgUnitServiceHelper.getSuperiorOrgs("01", orgId);
            if (superiorOrgs != null && superiorOrgs.size() > 0) {
                // 递归取组织的上级工作日历
                return getWorkCalendar(superiorOrgs.get(0), startDate, endDate, unsetMonths);
            }
            // workCalendar is null here, because no shared calendar was found and there is no
            // superior org to try.
            return workCalendar;
        }
        if (personalCalendar.isEmpty()) {
            // With no personal entries, the shared calendar is returned as filtered above.
            return workCalendar;
        }
        DynamicObjectCollection newWorkCalendar = new DynamicObjectCollection();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Personal work entries go first; org entries are added only for dates the personal calendar
        // does not cover, so the personal setting wins for each day and a personal non-work day is left out.
        for (DynamicObject date : personalCalendar) {
            // Example: personal entries day A type "0" and day B type "1", shared entries A, B and
            // C; personal A is added here, shared A and B are skipped below because dateMap has
            // them, and shared C is added, giving A and C.
            if (!"1".equals(date.getString("datetype"))) {
                newWorkCalendar.add(date);
            }
        }
        DynamicObjectCollection orgCalendar = workCalendar.getDynamicObjectCollection("dateentry");
        for (DynamicObject date : orgCalendar) {
            String dateKey = df.format(date.getDate("workdate"));
            if (!dateMap.containsKey(dateKey)) {
                newWorkCalendar.add(date);
            } else if ("1".equals(dateMap.get(dateKey))) {
                newWorkCalendar.remove(date);
            }
        }
        // Needed because personal entries were added ahead of shared ones, so the combined list is
        // out of date order.
        sortCalendar(newWorkCalendar);
        // The merged list replaces the entries of the loaded shared calendar object, which is what
        // callers receive.
        workCalendar.set("dateentry", newWorkCalendar);
        return workCalendar;
    }

    private static void sortCalendar(DynamicObjectCollection workCalendar) {
        if (workCalendar == null || workCalendar.size() == 0) {
            return;
        }
        // Sorts ascending by workdate time.
        Collections.sort(workCalendar, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                long t1 = o1.getDate("workdate").getTime();
                long t2 = o2.getDate("workdate").getTime();
                return t1 > t2 ? 1 : -1;
            }
        });
    }

    /**
     * 收集缺失的月份
     */
    private static void collectUnsetMonths(DynamicObject workCalendar, Date start, Date end, Set<YearMonth> unsetMonths) {
        // Any null argument leaves unsetMonths untouched.
        if (workCalendar == null || start == null || end == null || unsetMonths == null) {
            return;
        }
        final DynamicObjectCollection dateentry = workCalendar.getDynamicObjectCollection("dateentry");
        // A calendar with no entries after loading adds no months at all, rather than reporting
        // every month as missing.
        if (dateentry == null || dateentry.isEmpty()) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // 根据起止时间戳初始化所有YearMonth
        Set<YearMonth> allMonths = new HashSet<>(8);
        calendar.setTime(start);
        long endTime = end.getTime();
        // Example: start on day 20 of month M and end in month M+2: M is recorded, the cursor
        // moves to day 1 of M+1, then to day 1 of M+2, which is still not after the end date
        // because that date is trimmed to midnight; day 1 of M+3 ends the loop. Resetting to day 1
        // stops a late start day from being clamped and drifting across month ends.
        while (calendar.getTimeInMillis() <= endTime) {
            int y = calendar.get(Calendar.YEAR);
            int m = calendar.get(Calendar.MONTH) + 1;
            allMonths.add(YearMonth.of(y, m));
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        // 收集工作日历里日期的月份
        Set<YearMonth> setMonths = new HashSet<>(8);
        Iterator<DynamicObject> iterator = dateentry.iterator();
        int lastYear = -1;
        int lastMonth = -1;
        while (iterator.hasNext()) {
            DynamicObject object = iterator.next();
            Date date = object.getDate("workdate");
            if (date == null) {
                continue;
            }
            calendar.setTime(date);
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            // Skips repeated months only when they come in a row; the set removes any other
            // duplicates.
            if (currentYear == lastYear && currentMonth == lastMonth) {
                // 去重复
                continue;
            }
            setMonths.add(YearMonth.of(currentYear, currentMonth));
            lastYear = currentYear;
            lastMonth = currentMonth;
        }
        // 收集缺失的月份 所有月份-有日期的月份
        allMonths.removeAll(setMonths);
        unsetMonths.addAll(allMonths);
    }

    /**
     * 过滤工作日历的日期
     */
    private static void filterCalendarDate(DynamicObject calendar, Date start, Date end, boolean filterWorkDay) {
        // Edits the calendar's entry collection in place through the iterator. With filterWorkDay
        // true, type "1" entries are removed first. In both modes, entries dated before start or
        // after end are removed, and both bounds are inclusive.
        if (start == null || end == null) {
            return;
        }
        final DynamicObjectCollection dateentry = calendar.getDynamicObjectCollection("dateentry");
        if (dateentry == null || dateentry.isEmpty()) {
            return;
        }
        Iterator<DynamicObject> iterator = dateentry.iterator();
        while (iterator.hasNext()) {
            DynamicObject object = iterator.next();
            if(filterWorkDay) {
                String datetype = object.getString("datetype");
                if ("1".equals(datetype)) {
                    //过滤掉非工作日
                    iterator.remove();
                    continue;
                }
            }
            Date date = object.getDate("workdate");
            //过滤掉起止日期范围外的
            if (date.compareTo(start) < 0 || date.compareTo(end) > 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns null when no org has this number; otherwise behaves as the id version.
     */
    public static DynamicObject getWorkCalendar(String orgNumber, Date startDate, Date endDate, Set<YearMonth> unsetMonths) {
        Long orgId = getOrgidByOrgnumber(orgNumber);
        if (orgId == null) {
            return null;
        }

        return getWorkCalendar(orgId, startDate, endDate, unsetMonths);
    }

    private static Long getOrgidByOrgnumber(String orgNumber) {
        ORM orm = new ORMImpl();
        QFilter orgIdFilter = new QFilter("number", "=", orgNumber);
        String selectFields = "id";
        QFilter[] filters = new QFilter[]{orgIdFilter};
        // Only the id is selected; if several orgs share the number, the first row returned
        // decides.
        List<DynamicObject> list = orm.query(org_entityID, selectFields, filters);
        if (list != null && !list.isEmpty()) {
            DynamicObject dynamicObject = list.get(0);
            return dynamicObject.getLong("id");
        }
        return null;
    }


}
