/*
 * Two callbacks carrying the package name and version; removal also passes a scope.
 */
package com.mellario.receiver;

/**
 * 安装或卸载包的监听器, 由 PackageReciver 通知.
 */
public interface PackageListener {

	public void onPackageInstalled(String pkg, int versionCode);

	public void onPackageRemoved(String pkg, int versionCode, int scope);

}
