/*
 * Declares the app's Hilt component tree, with SingletonC as the root @Component. Each child is
 * attached by a small builder module: its subcomponents attribute names the child, and its @Binds
 * method exposes the child's Builder under the matching Hilt builder interface. Installing such a
 * module in a component makes the named subcomponent that component's child. ActivityRetainedC and
 * ServiceC sit under SingletonC, while ActivityC and ViewModelC sit under ActivityRetainedC.
 * FragmentC and ViewC sit under ActivityC, and ViewWithFragmentC sits under FragmentC. A child can
 * use its ancestors' bindings but not those of its siblings.
 */
package com.torrorio.vyre;

import com.torrorio.vyre.feature.auth.LoginViewModel_HiltModules;
import com.torrorio.vyre.feature.devices.DeviceListViewModel_HiltModules;
import com.torrorio.vyre.feature.help.GettingStartedViewModel_HiltModules;
import com.torrorio.vyre.feature.notifications.NotificationListViewModel_HiltModules;
import com.torrorio.vyre.feature.settings.AppUpdateViewModel_HiltModules;
import com.torrorio.vyre.feature.settings.PinGateViewModel_HiltModules;
import com.torrorio.vyre.feature.settings.SavedCommandsViewModel_HiltModules;
import com.torrorio.vyre.feature.settings.SettingsViewModel_HiltModules;
import com.torrorio.vyre.feature.terminal.CreateTabViewModel_HiltModules;
import com.torrorio.vyre.feature.terminal.TerminalSessionListViewModel_HiltModules;
import com.torrorio.vyre.feature.terminal.TerminalTabsViewModel_HiltModules;
import com.torrorio.vyre.net.AuthModule;
import com.torrorio.vyre.net.HubModule;
import com.torrorio.vyre.net.NetworkModule;
import com.torrorio.vyre.net.RepositoryModule;
import com.torrorio.vyre.net.SecurityModule;
import com.torrorio.vyre.net.UpdateModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * A container of all Hilt components (including subcomponents) and modules.
 */
public final class VyreApplication_HiltComponents {
  /**
   * The private constructor keeps this class from being instantiated; it only groups the nested
   * components and modules.
   */
  private VyreApplication_HiltComponents() {
  }

  /**
   * Leaf of the tree, made a child of FragmentC by ViewWithFragmentCBuilderModule; it installs no
   * modules, so its bindings come from the fragment level and above.
   */
  @Subcomponent
  @ViewScoped
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC. It installs ViewWithFragmentCBuilderModule so views inside a fragment get
   * their own component, and its FragmentEntryPoint gives DefaultViewModelFactories what it needs
   * for a fragment's ViewModel factory.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  @FragmentScoped
  public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC for views not tied to a fragment; it shares a scope annotation with
   * ViewWithFragmentC, but the two are separate components and share no scoped instances.
   */
  @Subcomponent
  @ViewScoped
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Each listed BindsModule adds one ViewModel to the map that HiltViewModelFactory reads through
   * ViewModelFactoriesEntryPoint. As a child of ActivityRetainedC, a ViewModel can depend on
   * activity-retained and singleton bindings but not on ActivityC ones. The same twelve ViewModels
   * appear here and in ActivityRetainedC's KeyModules, so a new ViewModel goes into both lists.
   */
  @Subcomponent(
      modules = {
          AppUpdateViewModel_HiltModules.BindsModule.class,
          CreateTabViewModel_HiltModules.BindsModule.class,
          DeviceListViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          GettingStartedViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          NotificationListViewModel_HiltModules.BindsModule.class,
          PinGateViewModel_HiltModules.BindsModule.class,
          SavedCommandsViewModel_HiltModules.BindsModule.class,
          SessionViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          TerminalSessionListViewModel_HiltModules.BindsModule.class,
          TerminalTabsViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC that injects MainActivity through MainActivity_GeneratedInjector.
   * Its builder modules make fragments and views its children, and its entry points let the
   * activity reach the ViewModel keys and the fragment and view builders through their base
   * interfaces.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public static abstract class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Keeping the KeyModules here, rather than in ViewModelC, makes the ViewModel key set visible to
   * ActivityC, a sibling of ViewModelC, without building a ViewModelC. ActivityCBuilderModule and
   * ViewModelCBuilderModule give this component both of those children.
   */
  @Subcomponent(
      modules = {
          AppUpdateViewModel_HiltModules.KeyModule.class,
          CreateTabViewModel_HiltModules.KeyModule.class,
          DeviceListViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          GettingStartedViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          NotificationListViewModel_HiltModules.KeyModule.class,
          PinGateViewModel_HiltModules.KeyModule.class,
          SavedCommandsViewModel_HiltModules.KeyModule.class,
          SessionViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          TerminalSessionListViewModel_HiltModules.KeyModule.class,
          TerminalTabsViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class
      }
  )
  @ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC for services; it installs no modules, so its bindings come from the root
   * or from injectable constructors.
   */
  @Subcomponent
  @ServiceScoped
  public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    static interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree. ApplicationContextModule and the app's own modules, including
   * AppearanceModule, ComposeModule and HelpModule, are installed here, so their bindings reach
   * every subcomponent. It carries both the jakarta and javax Singleton annotations, so bindings
   * scoped with either form match it.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          AppearanceModule.class,
          AuthModule.class,
          ComposeModule.class,
          HelpModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HubModule.class,
          NetworkModule.class,
          RepositoryModule.class,
          SecurityModule.class,
          UpdateModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public static abstract class SingletonC implements VyreApplication_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * Installed in FragmentC; the subcomponents attribute is what makes ViewWithFragmentC
   * FragmentC's child.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  static interface ViewWithFragmentCBuilderModule {
    /**
     * Exposes the concrete Builder as the type that FragmentC returns through
     * ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  static interface FragmentCBuilderModule {
    /**
     * Backs ActivityC's FragmentComponentBuilderEntryPoint, which returns a
     * FragmentComponentBuilder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  static interface ViewCBuilderModule {
    /**
     * Installed in ActivityC and read through ViewComponentBuilderEntryPoint.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  static interface ViewModelCBuilderModule {
    /**
     * Installed in ActivityRetainedC, so each ViewModelC is built from the activity-retained
     * level.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  static interface ActivityCBuilderModule {
    /**
     * Backs ActivityRetainedC's ActivityComponentBuilderEntryPoint.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  static interface ActivityRetainedCBuilderModule {
    /**
     * Backs the ActivityRetainedComponentBuilder entry point that SingletonC implements.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  static interface ServiceCBuilderModule {
    /**
     * Backs SingletonC's ServiceComponentBuilderEntryPoint, so each ServiceC is built from the
     * root.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
