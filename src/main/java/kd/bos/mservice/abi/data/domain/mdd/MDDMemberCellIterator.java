/*
 * Replays a prepared list of member rows through ICellIterator, and init must run before use.
 * hasNext advances the list and caches the row, while next only returns that cached row. Each next
 * must therefore follow a hasNext that returned true, and repeated next calls return the same row.
 */
package kd.bos.mservice.abi.data.domain.mdd;

import com.kingdee.abi.data.domain.source.mdd.ICellIterator;
import com.kingdee.abi.data.exception.mdd.AbstractMDDException;
import com.kingdee.abi.data.model.runtime.mdd.Member;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MDDMemberCellIterator implements ICellIterator<Map<String, Member>> {
	private Map<String, Member> primaryRowData;
	private Iterator<Map<String, Member>> iterator;

	public void init(List<Map<String, Member>> data) {
		iterator = data.iterator();
	}

	@Override
	public boolean hasNext() throws AbstractMDDException {
		boolean hasNext = iterator.hasNext();
		if (hasNext) {
			primaryRowData = iterator.next();
		}
		return hasNext;
	}

	@Override
	public Map<String, Member> next() throws AbstractMDDException {
		return primaryRowData;
	}

	@Override
	public void close() throws AbstractMDDException {
		primaryRowData = null;
		iterator = null;
	}
}
