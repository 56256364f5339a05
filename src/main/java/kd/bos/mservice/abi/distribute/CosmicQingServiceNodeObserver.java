/*
 * Tracks the service nodes that share this node's cluster and app names, keyed by host IP, by
 * polling the service list every 5 seconds after a 3 second delay. The first poll reports every
 * matching peer except the local IP through notifyInitialise. Later polls compare the new list
 * with the map and report removals, then additions. The map is the only state shared with callers
 * of getAllServerNodeIps, and every access to it synchronizes on the map itself.
 */
package kd.bos.mservice.abi.distribute;

import com.kingdee.abi.common.distribute.resource.QingServerNodeObserver;
import com.kingdee.abi.util.LogUtil;
import com.kingdee.abi.util.SystemPropertyUtil;
import com.kingdee.abi.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.mservice.monitor.ServiceInfoManger;

public class CosmicQingServiceNodeObserver extends QingServerNodeObserver {

	/**
	 * Matching entries with the same host IP overwrite each other, so one IP stands for one node.
	 */
	private Map<String,ServiceInfo> qingServiceInfos=new HashMap<>(3);
	
	private String clusterName=null;
	
	private String appName=null;
	
	@Override
	public Set<String> getAllServerNodeIps() {
		// Copies the keys under the lock so callers can iterate without holding it.
		synchronized(qingServiceInfos){
			Set<String> tempIps= new HashSet<>(10);
			tempIps.addAll(qingServiceInfos.keySet());
			return tempIps;
		}
	}

	@Override
	public void initialize() {
		// Cluster and app names come from system properties, defaulting to ABICluster and abi; the
		// match against each ServiceInfo ignores case.
		clusterName= SystemPropertyUtil.getString("clusterName", "ABICluster");
		appName= SystemPropertyUtil.getString("appName", "abi");
		ThreadPoolManage.scheduleAtFixRate(new ServiceInfoUpdater(), 3000, 5000, TimeUnit.MILLISECONDS);
	}
	
	private class ServiceInfoUpdater implements Runnable{

		private boolean isInitialized=false;
		
		private void doInitialize(List<ServiceInfo> serviceInfos) {
			List<ServiceInfo> newAddServiceInfos=new ArrayList<>(4);
			Set<String> initializedIps= new HashSet<>(4);
			for(ServiceInfo serviceInfo:serviceInfos) {
				if(clusterName.equalsIgnoreCase(serviceInfo.getClusterName())
				   &&appName.equalsIgnoreCase(serviceInfo.getAppName())) {
					String serverIp=serviceInfo.getHostIp();
					initializedIps.add(serverIp);
					newAddServiceInfos.add(serviceInfo);
				}
			}
			
			synchronized(qingServiceInfos){
				for(ServiceInfo serviceInfo:newAddServiceInfos) {
					qingServiceInfos.put(serviceInfo.getHostIp(), serviceInfo);
				}
			}
			
			// The local IP stays in the map but is left out of the initial notification.
			initializedIps.remove(getLocalIp());
			isInitialized=true;
			notifyInitialise(initializedIps);
		}
		
		@Override
		public void run() {
			List<ServiceInfo> serviceInfoList = ServiceInfoManger.getInstance().getServiceList();
			List<ServiceInfo> temps = new ArrayList<>(serviceInfoList);
			if(!isInitialized) {
				doInitialize(temps);
				return;
			}
			
			Set<String> deletedServiceNodes = new HashSet<>(10);
			List<ServiceInfo> newAddServiceInfos=new ArrayList<>(4);
			
	        Set<String> localIps=new HashSet<>(5);
	        synchronized(qingServiceInfos){
	        	localIps.addAll(qingServiceInfos.keySet());
	        }
	        
	        Set<String> updatedServiceIps=new HashSet<>(10);
			for(ServiceInfo serviceInfo:temps) {
				if(clusterName.equalsIgnoreCase(serviceInfo.getClusterName())
				   &&appName.equalsIgnoreCase(serviceInfo.getAppName())) {
					String serverIp=serviceInfo.getHostIp();
					updatedServiceIps.add(serverIp);
					if(!localIps.contains(serverIp)) {
						newAddServiceInfos.add(serviceInfo);
					}
				}
			}
			
			// Known IPs minus the IPs in this poll are the removed nodes. For example, known {A,
			// B} and polled {B, C} gives A removed and C added.
			localIps.removeAll(updatedServiceIps);
			deletedServiceNodes.addAll(localIps);
			
			synchronized(qingServiceInfos){
				for(String ip:deletedServiceNodes) {
					LogUtil.info("service node is removed, ip=" + ip);
					qingServiceInfos.remove(ip);
				}
				
				for(ServiceInfo serviceInfo:newAddServiceInfos) {
					String newAddServerIp=serviceInfo.getHostIp();
					LogUtil.info("add new service node, ip=" + newAddServerIp);
					qingServiceInfos.put(newAddServerIp, serviceInfo);
				}
			}
			
			// Listeners are notified after the map is updated and outside the lock, so a callback
			// that reads the node set sees the new state. Unlike the first poll, additions here
			// are not filtered against the local IP.
			for(String ip:deletedServiceNodes) {
				notifyServerRemove(ip);
			}
			
			for(ServiceInfo serviceInfo:newAddServiceInfos) {
				String newAddServerIp=serviceInfo.getHostIp();
				notifyServerAdd(newAddServerIp);
			}
		}
		
	}
}
